/*
 * Fragment that shows a video from a URL passed in its arguments and can save that video into the
 * journal. Each onStart reads the URL and a FROM flag. When the device is online, it downloads the
 * URL into a new temp file in the cache dir with DownloadImage, then plays that file on loop. FROM
 * selects which menu resource is inflated. The save item downloads the URL again into external
 * storage and, when that finishes, writes a PhotoRecord and a thumbnail. onDestroy deletes the
 * temp file.
 */
package com.calbevel.benchtools.labchat;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.journal.album.JournalCamera;
import com.calbevel.benchtools.journal.album.JournalVideo;
import com.calbevel.benchtools.journal.album.PhotoDBHelper;
import com.calbevel.benchtools.journal.album.PhotoRecord;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class VideoPreview extends ContentFragment {

    /**
     * Argument key for the video URL string, despite its name. The same URL is the source for the
     * save download.
     */
    public static final String IMAGE_URL = "image_url";
    /**
     * Argument key for a boolean that selects the menu resource onCreateOptionsMenu inflates.
     */
    public static final String FROM = "from";
    String videoUrl;
    /**
     * Shared by both downloads: each onPreExecute replaces it and the matching onPostExecute
     * dismisses it.
     */
    ProgressDialog pDialog;
    /**
     * Temp copy of the previewed video in the cache dir. It is replaced on every load and deleted
     * in onDestroy.
     */
    File outputFile;
    /**
     * Bundle.getBoolean returns false when the key is absent, which selects actionbar_menu_back.
     */
    boolean isFrom;

    @InjectView(R.id.videoView)
    VideoView videoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.jn_video, container, false);
        // Fills videoView, which loadImageUrlFromBundle uses from onStart. Injection therefore has
        // to happen here, before onStart.
        ButterKnife.inject(this, v);
        // Without this call, onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getActionBar().setTitle("Preview");
        getActivity().getActionBar().setIcon(R.drawable.icon_labchat);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment starts again, so the video is downloaded again on
        // each return.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadImageUrlFromBundle(bundle);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // delete returns false if the file is already gone, so the log line appears only for a
        // real deletion.
        if (outputFile != null && outputFile.delete()) {
            Log.d("abc", "file deleted successfully");
        }
    }

    public void loadImageUrlFromBundle(Bundle bundle) {
        videoUrl = bundle.getString(IMAGE_URL);
        isFrom = bundle.getBoolean(FROM);

        // Rebuilds the menu so that onCreateOptionsMenu sees the isFrom value just read.
        getActivity().invalidateOptionsMenu();

        // An empty URL skips the download and playback and shows no alert.
        if (!videoUrl.isEmpty()) {
            if (Functions.isOnline(getActivity())) {
                File outputDir = getActivity().getCacheDir(); // context being the Activity pointer
                // The previous temp file is deleted first, so repeated onStart calls don't pile up
                // files in the cache dir.
                if (outputFile != null) {
                    outputFile.delete();
                }
                // Cleared before creation: if createTempFile throws, outputFile stays null and the
                // download below is skipped.
                outputFile = null;
                try {
                    // File.createTempFile uses the suffix as given, so with "mp4" and no dot the
                    // name ends in "mp4", e.g. video123mp4.
                    outputFile = File.createTempFile("video", "mp4", outputDir);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Looping is switched on once the player is prepared, so the preview repeats until
                // the fragment goes away.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setLooping(true);
                    }
                });
                videoView.requestFocus();

                // The callbacks bracket the download. A progress dialog shows until onPostExecute,
                // which then plays the file at the path passed as the second execute argument.
                DownloadImage downloadImage = new DownloadImage() {
                    protected void onPreExecute() {
                        super.onPreExecute();

                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage("Saving! Please, wait...");
                        pDialog.show();

                    }

                    protected void onPostExecute(String file_url) {
                        super.onPostExecute(file_url);

                        pDialog.dismiss();

                        // Plays outputFile, the same path given as the download target below.
                        videoView.setVideoPath(outputFile.getAbsolutePath());
                        videoView.start();

                    }

                    protected void onProgressUpdate(String... progress) {
                        super.onProgressUpdate(progress);
                    }
                };
                // No temp file means no download, so videoView stays empty.
                if (outputFile != null) {
                    downloadImage.execute(new String[]{videoUrl, outputFile.getAbsolutePath()});
                }

            } else {
                Functions.showAlertMessage(getActivity(), R.string.no_network_connection);
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isFrom) {
            inflater.inflate(R.menu.chat_image_preview, menu);
        } else {
            inflater.inflate(R.menu.actionbar_menu_back, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Starts as true for back and save; any other item takes super's result.
        boolean handled = true;

        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.save) {

            // Save also needs the network, because it fetches videoUrl again instead of copying
            // outputFile.
            if (Functions.isOnline(getActivity())) {

                StringBuilder auxiliaryFile = new StringBuilder();

                // Milliseconds since the epoch give both the saved file name ("<millis>.mp4" under
                // benchtools/journal on external storage) and the PhotoRecord name. Two saves in
                // the same millisecond would share a name.
                final String fileName = String.valueOf(System.currentTimeMillis());
                // For example, millis 1234567890123 gives <external
                // storage>/benchtools/journal/1234567890123.mp4.
                auxiliaryFile.append(Environment.getExternalStorageDirectory()).append("/benchtools/journal/").append(fileName).append(".").append("mp4");

                DownloadImage downloadImage = new DownloadImage() {
                    protected void onPreExecute() {
                        super.onPreExecute();

                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage("Saving! Please, wait...");
                        pDialog.show();

                    }

                    protected void onPostExecute(String file_url) {
                        super.onPostExecute(file_url);

                        pDialog.dismiss();

                        // The record is written only after the download finishes. It stores the
                        // bare name without ".mp4".
                        PhotoRecord photo = new PhotoRecord();
                        photo.photoName = String.valueOf(fileName);
                        photo.state = 4;
                        photo.type = 2;
                        photo.createDate = new Date();
                        PhotoDBHelper.savePhotoRecord(photo, getActivity());
                        // Gets the bare name, without ".mp4", matching photoName.
                        JournalVideo.createThumbnail(fileName);
                    }

                    protected void onProgressUpdate(String... progress) {
                        super.onProgressUpdate(progress);
                    }
                };
                // Destination path, built from the StringBuilder, goes in as the second argument
                // after the URL.
                downloadImage.execute(new String[]{videoUrl, new File(auxiliaryFile.toString()).getAbsolutePath()});

            } else {
                Functions.showAlertMessage(getActivity(), R.string.no_network_connection);
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
