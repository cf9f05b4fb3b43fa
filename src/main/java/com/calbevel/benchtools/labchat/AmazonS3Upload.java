/*
 * Uploads a photo's JPEG through a chain of asynchronous callbacks. First mputimage asks the API
 * for upload parameters. JournalAmazonS3upload then performs the transfer, and a 204 result leads
 * to mverifyimage confirming the file. On confirmation the PhotoRecord gets its storage URL, file
 * id and date saved, and a thumbnail upload through AmazonThumbS3Upload begins. Every failure
 * point hides the progress bar and posts UploadImage(false) on MainBus; this class never posts a
 * success event itself.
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
import com.calbevel.benchtools.journal.album.ImageUpload;
import com.calbevel.benchtools.journal.album.JournalAlbumMainFragment;
import com.calbevel.benchtools.journal.album.PhotoRecord;
import com.calbevel.benchtools.labchat.events.UploadImage;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AmazonS3Upload {
    /**
     * Assigned from DBHelper in verifyUploadImage just before each update.
     */
    static Dao<PhotoRecord, Integer> dao;
    /**
     * Holds the file id of the most recent OK parameter response; it is static, so it is shared by
     * every upload running through this class.
     */
    public static int file_id;
    public static int code;


    /**
     * The requested file name is the photo name plus ".jpg", for example "abc" becomes "abc.jpg";
     * isChat is only carried through to verifyUploadImage.
     */
    public static void putParametersAmazonS3(final PhotoRecord photo,
                                             final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        String fileName = photo.photoName + ".jpg";

        Client client = ClientFactory.makeClient();
        Callback<ImageUpload> cb = new Callback<ImageUpload>() {

            @Override
            public void success(final ImageUpload ResponseObject, Response response) {
                try {
                    // Only an "OK" reply continues; the server's file id is put on the photo
                    // before the transfer starts.
                    if (ResponseObject.request.equals("OK")) {
                        file_id = ResponseObject.file_id;
                        photo.photo_id = file_id;
                        JournalAmazonS3upload amazon = new JournalAmazonS3upload(photo, ResponseObject) {
                            @Override
                            protected void onPostExecute(Integer result) {
                                // Any transfer result other than 204 ends the chain as a failure,
                                // and no verify call is made.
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

                } catch(Exception e){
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
        // The call is asynchronous, so this method returns before either callback runs.
        client.mputimage(Options.userID(mContext), fileName, cb);
    }

    /**
     * Confirms the transferred file with the server by its file id and, on "OK", persists the
     * photo and chains the thumbnail upload.
     */
    public static void verifyUploadImage(final PhotoRecord photo, final ImageUpload parameters,
                                         final Context mContext, final ProgressBar progressBar, final boolean isChat) {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {
            @Override
            public void success(final ResponseRequest ResponseObject, Response response) {
                try {
                    if (ResponseObject.request.equals("OK")) {
                        try {
                            dao = DBHelper.instance(mContext).getDao(PhotoRecord.class);
                            // The stored URL is whatever ClientFactory.host returns for the image
                            // bucket base, with the server's file name appended.
                            photo.amazonPath = ClientFactory.host("https://s3.amazonaws.com/zappy-images/") + parameters.file_name;
                            Log.d("LabChatMessage", photo.amazonPath);
                            photo.photo_id = parameters.file_id;
                            photo.createDate = new Date();
                            dao.update(photo);
                            progressBar.setVisibility(View.GONE);
                            // Only non-chat uploads refresh the journal album.
                            if (!isChat)
                                JournalAlbumMainFragment.attachPhotos(mContext);
                            Log.d("retrofit", "file id is " + parameters.file_id + photo.photo_id);
                            // photo_id must already be set here, because the thumbnail upload
                            // reads it as the parent id of the thumbnail.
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
                        // Reached after both the success path and the SQLException path.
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
        client.mverifyimage(Options.userID(mContext), parameters.file_id, cb);
    }
}
