/*
 * Uploads a video for a PhotoRecord through the same callback chain as the image upload, with
 * video endpoints. The chain is mputvideo for parameters, then the JournalAmazonVideoS3upload
 * transfer, then mverifyvideo on a 204 result. After confirmation it saves the video URL, id and
 * date, refreshes the album for non-chat uploads, and starts a thumbnail upload through
 * AmazonThumbS3Upload. Failures at any step hide the progress bar and post UploadImage(false).
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.LoadingAPITask;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.journal.album.JournalAlbumMainFragment;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.VideoUpload;
import com.calbevel.benchtools.labchat.events.UploadImage;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AmazonVideoS3Upload {
    static Dao<PhotoRecord, Integer> dao;
    /**
     * Last file id from an OK parameter reply; static and shared by all video uploads, separate
     * from AmazonS3Upload.file_id.
     */
    public static int file_id;
    public static int code;


    public static void putParametersAmazonS3(final PhotoRecord photo,
                                             final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        // Example: photo name "abc" gives "abc.mp4"; the thumbnail step later requests
        // "tb_abc.jpg" for the same record.
        String fileName = photo.photoName + ".mp4";

        Client client = ClientFactory.makeClient();
        Callback<VideoUpload> cb = new Callback<VideoUpload>() {

            @Override
            public void success(final VideoUpload ResponseObject, Response response) {
                try {
                    Log.d("abc", "try");
                    // Only an "OK" reply proceeds, and the file id is put on the record before the
                    // transfer.
                    if (ResponseObject.request.equals("OK")) {
                        Log.d("abc", "1");
                        file_id = ResponseObject.file_id;
                        photo.photo_id = file_id;
                        Log.d("abc", "file id is " + file_id);
                        JournalAmazonVideoS3upload amazon = new JournalAmazonVideoS3upload(photo, ResponseObject) {
                            @Override
                            protected void onPostExecute(Integer result) {
                                // A 204 transfer result triggers verification; any other code ends
                                // the chain as a failure.
                                if (result == 204) {
                                    verifyUploadImage(photo, ResponseObject, mContext, progressBar, isChat);
                                    Log.d("abc", "result==204");
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    MainBus.bus.post(new UploadImage(false));
                                }
                            }
                        };
                        amazon.execute();
                    } else {
                        MainBus.bus.post(new UploadImage(false));
                        Log.d("abc", "request is not OK");
                        progressBar.setVisibility(View.GONE);
                    }
                } catch(Exception e){
                    MainBus.bus.post(new UploadImage(false));
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.d("abc", "failure");
                MainBus.bus.post(new UploadImage(false));
                progressBar.setVisibility(View.GONE);
            }
        };
        // Asynchronous; control returns before the server answers.
        client.mputvideo(Options.userID(mContext), fileName, cb);
    }

    /**
     * Verifies the uploaded video by file id and, on "OK", persists the record and chains the
     * thumbnail upload.
     */
    public static void verifyUploadImage(final PhotoRecord photo, final VideoUpload parameters,
                                         final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(final ResponseRequest ResponseObject, Response response) {
                try {
                    if (ResponseObject.request.equals("OK")) {
                        try {
                            dao = DBHelper.instance(mContext).getDao(PhotoRecord.class);
                            Log.d("abc", parameters.file_name);
                            // The video URL goes into amazonPath, the same field image uploads
                            // use, so that field holds either kind of media URL.
                            photo.amazonPath = ClientFactory.host("https://s3.amazonaws.com/zappy-videos/") + parameters.file_name;
                            Log.d("LabChatMessage", photo.amazonPath);
                            photo.photo_id = parameters.file_id;
                            photo.createDate = new Date();
                            dao.update(photo);
                            progressBar.setVisibility(View.GONE);
                            // The journal album is refreshed only when the upload did not come
                            // from chat.
                            if (!isChat)
                                JournalAlbumMainFragment.attachPhotos(mContext);
                            // Runs after the update so that photo_id is in place; the thumbnail
                            // upload reads it as the parent id.
                            LoadingAPITask apiTaskThumb = new LoadingAPITask() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    AmazonThumbS3Upload.putParametersAmazonS3(photo, mContext, progressBar, true);
                                    return null;
                                }
                            };
                            apiTaskThumb.execute();
                        } catch (SQLException e) {
                            MainBus.bus.post(new UploadImage(false));
                            progressBar.setVisibility(View.GONE);
                        }
                        // Runs after both the success and SQLException branches.
                        progressBar.setVisibility(View.GONE);
                    } else {
                        MainBus.bus.post(new UploadImage(false));
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e){
                    MainBus.bus.post(new UploadImage(false));
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                MainBus.bus.post(new UploadImage(false));
                progressBar.setVisibility(View.GONE);
            }
        };
        client.mverifyvideo(Options.userID(mContext), parameters.file_id, cb);
    }
}
