/*
 * Fetches one URL off the UI thread and streams the body to a file, reporting whole percentages as
 * the bytes arrive. The writing flag links the two try blocks: it is set once the output file is
 * open and cleared only after both streams close normally. Any return or exception in between
 * therefore deletes the file in the outer finally. The connection is disconnected there too,
 * whenever one was opened.
 */
package com.calbevel.benchtools.pubchase;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into <external storage>/benchtools/pubchase/<fileName>, publishing progress
 * 0..100. onPostExecute gets the HTTP status (200 when the file was saved), or -1 when the
 * connection failed. A partial or failed file is removed; a saved one is recorded in APIClient.
 */
public class DownloadPDF extends AsyncTask<Void, Integer, Integer> {

    private final String mFileName;
    private final String mUrl;

    public DownloadPDF(String fileName, String url) {
        mFileName = fileName;
        mUrl = url;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        File file = new File(Environment.getExternalStorageDirectory() + "/benchtools/pubchase/" + mFileName);
        HttpURLConnection connection = null;
        boolean writing = false;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            int status = connection.getResponseCode();
            // A non-200 reply returns before the file is opened, so nothing is created or deleted.
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            // The result of mkdirs is not checked; if the folder is still missing, the
            // FileOutputStream constructor throws and the task returns -1.
            file.getParentFile().mkdirs();
            // Returns -1 when the server sends no length, which the percent step below treats like
            // 0.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            writing = true;
            try {
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                int progress = -1;
                while ((count = in.read(buffer)) != -1) {
                    // The inner finally closes the streams, and the outer finally then deletes the
                    // partial file because writing is still true.
                    if (isCancelled()) {
                        return -1;
                    }
                    out.write(buffer, 0, count);
                    total += count;
                    // Without a content length the bar stays at 0 until the end.
                    int percent = length > 0 ? (int) (total * 100 / length) : 0;
                    // Progress is published only when the whole percent changes; e.g. a
                    // 100000-byte file after 8192 bytes gives 819200 / 100000 = 8, and after 16384
                    // bytes it gives 16.
                    if (percent != progress) {
                        progress = percent;
                        publishProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Needed when the length was unknown and the bar sat at 0 during the download.
            publishProgress(100);
            // Cleared only after the streams closed without error, so the finished file survives
            // the outer finally before it is recorded.
            writing = false;
            APIClient.addFileID(mFileName);
            return status;
        } catch (IOException e) {
            Log.e("DownloadPDF", "download failed: " + mUrl, e);
            return -1;
        } finally {
            if (writing) {
                file.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
