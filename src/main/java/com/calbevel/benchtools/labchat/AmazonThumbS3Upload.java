/*
 * Uploads a photo's thumbnail after its main file already has a server id, using the same chain as
 * the full-size uploads. The chain is mputthumb with the file name and parent id, then the
 * JournalAmazonThumbS3upload transfer, then mverifythumb. On confirmation it saves the thumbnail
 * URL and id on the PhotoRecord and posts UploadImage(true), the only success event posted by
 * these upload classes. Each failure point hides the progress bar and posts UploadImage(false).
 */
package com.calbevel.benchtools.labchat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.journal.album.ThumbUpload;
import com.calbevel.benchtools.labchat.events.UploadImage;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AmazonThumbS3Upload {
    static Dao<PhotoRecord, Integer> dao;
    /**
     * The thumbnail id of the most recent OK reply; it is static, so it is shared by every call.
     */
    public static int thumb_id;
    /**
     * Copied from photo.photo_id when the upload starts, so the caller has to set photo_id first;
     * being static, a later call overwrites it.
     */
    public static int parent_id;
    public static int code;

    public static void putParametersAmazonS3(final PhotoRecord photo,
                                             final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        // Example: photo name "abc" gives the thumbnail file name "tb_abc.jpg".
        String ofn = "tb_" + photo.photoName + ".jpg";

        Client client = ClientFactory.makeClient();

        parent_id = photo.photo_id;
        Log.d("retrofit", "parent id is " + parent_id);
        Callback<ThumbUpload> cb = new Callback<ThumbUpload>() {
            @Override
            public void success(final ThumbUpload ResponseObject, Response response) {
                try {
                    // An "OK" reply puts the new thumbnail id on the photo before the transfer
                    // begins.
                    if (ResponseObject.request.equals("OK")) {
                        thumb_id = ResponseObject.file_id;
                        photo.thumb_id = thumb_id;
                        JournalAmazonThumbS3upload amazon = new JournalAmazonThumbS3upload(photo, ResponseObject) {
                            @Override
                            protected void onPostExecute(Integer result) {
                                // Only a 204 transfer result goes on to verification; any other
                                // code ends the chain as a failure.
                                if (result == 204) {
                                    verifyUploadImage(photo, ResponseObject, mContext, progressBar, isChat);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    MainBus.bus.post(new UploadImage(false));
                                }
                            }
                        };
                        amazon.execute();
                    } else {
                        MainBus.bus.post(new UploadImage(false));
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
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
        // Asynchronous: the result arrives later in one of the two callbacks.
        client.mputthumb(Options.userID(mContext), ofn, parent_id, cb);
    }

    public static void verifyUploadImage(final PhotoRecord photo, final ThumbUpload parameters,
                                         final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(final ResponseRequest ResponseObject, Response response) {
                try {
                    if (ResponseObject.request.equals("OK")) {
                        try {
                            dao = DBHelper.instance(mContext).getDao(PhotoRecord.class);
                            // The URL is what ClientFactory.host returns for the thumbnail bucket
                            // base, plus the server's file name.
                            photo.amazonThumbPath = ClientFactory.host("https://s3.amazonaws.com/zappy-thumbs/") + parameters.file_name;
                            Log.d("LabChatMessage", photo.amazonThumbPath);
                            photo.thumb_id = parameters.file_id;
                            dao.update(photo);
                            progressBar.setVisibility(View.GONE);
                            // Posted only after the database update succeeds; this event marks the
                            // end of the whole image or video upload chain.
                            MainBus.bus.post(new UploadImage(true));
                        } catch (SQLException e) {
                            MainBus.bus.post(new UploadImage(false));
                            progressBar.setVisibility(View.GONE);
                        }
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
        client.mverifythumb(Options.userID(mContext), parameters.file_id, cb);
    }

}
