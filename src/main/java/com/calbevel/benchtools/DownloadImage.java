/*
 * Copies the body of an HTTP response to a local file on a background thread, where args[0] is the
 * URL and args[1] is the destination path. The stream is copied in 8 KB chunks. On any IOException
 * the error is logged, a file that was opened for writing is closed and deleted, and null is
 * returned instead of the path. The connection is disconnected in every case.
 */
package com.calbevel.benchtools;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file: execute(url, localPath). Parent folders are created; onPostExecute gets the
 * local path, or null when the download failed (a partly written file is then removed).
 */
public class DownloadImage extends AsyncTask<String, String, String> {

    @Override
    protected String doInBackground(String... args) {
        File file = new File(args[1]);
        HttpURLConnection connection = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(args[0]).openConnection();
            InputStream in = connection.getInputStream();
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Nulling out after a successful close marks the file as complete, so the catch
                // block only deletes a file whose writing did not finish.
                out.close();
                out = null;
                return file.getAbsolutePath();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("DownloadImage", "download failed: " + args[0], e);
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
                file.delete();
            }
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
