/*
 * Binds one preview cell per PhotoRecord and, while binding, also drives that photo's sync. Each
 * cell shows a spinner, a downsampled thumbnail or a tap-to-download overlay, and for states 1 and
 * 2 it also shows the first attached project and experiment. For unchecked photos in state 1,
 * binding either starts an upload through AmazonS3Upload or AmazonVideoS3Upload (empty amazonPath)
 * or calls attachPhotos. PreloaderUtility records running work: amazonPath marks a download and
 * photoName marks an upload. attachPhotos moves stored state-1 records that have an amazonPath to
 * state 2 once the server answers "OK".
 */
package com.calbevel.benchtools.journal.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.lornetec.utility.LoadingAPITask;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.TimeUtils;
import com.calbevel.benchtools.api.Client;
import com.calbevel.benchtools.api.ClientFactory;
import com.calbevel.benchtools.api.JSONRequestLC;
import com.calbevel.benchtools.api.ResponseRequest;
import com.calbevel.benchtools.labchat.AmazonS3Upload;
import com.calbevel.benchtools.labchat.AmazonVideoS3Upload;
import com.calbevel.benchtools.pubchase.Options;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageAdapter extends BaseAdapter {

    List<PhotoRecord> photos = new ArrayList<PhotoRecord>();
    private Context mContext;

    public ImageAdapter(Context context, List<PhotoRecord> photos) {
        this.mContext = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = li.inflate(R.layout.jn_photo_preview_cell, viewGroup, false);
            convertView.setTag(new HeaderViewHolder());
        }
        final HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
        ButterKnife.inject(holder, convertView);
        final PhotoRecord photo = photos.get(position);
        // Clears what a recycled cell may carry from its previous photo: the spinner and download
        // overlay are hidden and the bitmap is removed. The play overlay is set just below from
        // the type.
        holder.mProgressBar.setVisibility(View.GONE);
        holder.mDownloadView.setVisibility(View.GONE);
        holder.imageView.setImageBitmap(null);
        // type 2 is a video
        if (photo.type == 2) {
            holder.mPlayView.setVisibility(View.VISIBLE);
        } else {
            holder.mPlayView.setVisibility(View.GONE);
        }
        // First case: a download for this amazonPath is running, so the placeholder background and
        // the spinner show. Second case: the thumbnail file decodes. Otherwise the placeholder and
        // the download overlay are shown.
        if (PreloaderUtility.photoIsDownload(photo.amazonPath)) {
            holder.imageView.setBackgroundResource(R.drawable.paw1);
            holder.mProgressBar.setVisibility(View.VISIBLE);
        }
        else if (decodeSampledBitmapFromUri(photo.getThumbLocalPath(), 220, 220) != null) {
            holder.imageView.setImageBitmap(decodeSampledBitmapFromUri(photo.getThumbLocalPath(), 220, 220));
        }
        else {
            holder.imageView.setBackgroundResource(R.drawable.paw1);
            holder.mDownloadView.setVisibility(View.VISIBLE);
            // An online tap hides the overlay and shows the spinner at once, then downloads. An
            // offline tap only shows an alert.
            holder.mDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (Functions.isOnline(mContext)) {
                        holder.mDownloadView.setVisibility(View.GONE);
                        holder.mProgressBar.setVisibility(View.VISIBLE);
                        DownloadImage downloadImage = new DownloadImage() {
                            @Override protected void onPreExecute() {
                                super.onPreExecute();
                                // The mark is keyed by amazonPath, which is what the first case
                                // above checks on the next bind.
                                PreloaderUtility.addPhotoID(photo.amazonPath);
                            }
                            @Override protected void onPostExecute(String file_url) {
                                super.onPostExecute(file_url);
                                // Type 1 saves a bitmap thumbnail and any other type gets a video
                                // thumbnail. The mark is then cleared, and JournalReload is posted
                                // so listeners can redraw with the new thumbnail.
                                if (photo.type == 1) {
                                    JournalCamera.saveBitmap(photo.photoName);
                                } else {
                                    JournalVideo.createThumbnail(photo.photoName);
                                }
                                PreloaderUtility.finishPhotoDownload(photo.amazonPath);
                                holder.mProgressBar.setVisibility(View.GONE);
                                MainBus.bus.post(new JournalReload());
                            }
                        };
                        downloadImage.execute(photo.amazonPath, photo.getLocalPath());
                    }
                    else {
                        Functions.showAlertMessage(mContext, R.string.no_network_connection);
                    }
                }
            });
        }
        // States 1 and 2 need at least one experiment link, because the first one is read by
        // index. Only that link is shown, for example "Project: Cells" and "Experiment: Run 3".
        if (photo.state == 1 || photo.state == 2) {
            holder.mPhotoAttachSection.setVisibility(View.VISIBLE);
            ArrayList<ProjectPhoto> experiments = new ArrayList<>();
            experiments.addAll(photo.photoExperiments);
            holder.mExperimentTextView.setText("Experiment: " + experiments.get(0).experimentName);
            holder.mProjectTextView.setText("Project: " + experiments.get(0).projectName);
        }
        else {
            holder.mPhotoAttachSection.setVisibility(View.GONE);
        }
        // A checked photo only shows the tick. The upload and attach steps below run only for
        // unchecked photos in state 1.
        if (photo.enabled) {
            holder.mPhotoCheckedView.setVisibility(View.VISIBLE);
        } else {
            holder.mPhotoCheckedView.setVisibility(View.GONE);
            if(photo.state == 1) {
                // An empty amazonPath takes the upload route; a set one goes to attachPhotos.
                if (photo.amazonPath.isEmpty()) {
                    // A cell is bound several times (measure, layout, reloads) before the upload
                    // is verified; the photo's name marks its upload as started, so it runs once.
                    if (Functions.isOnline(mContext) && Options.userIsLoggedIn(mContext)
                            && !PreloaderUtility.photoIsDownload(photo.photoName)) {
                        // The mark is set on the main thread before execute, so a bind that comes
                        // while the task is still queued already fails the check above.
                        PreloaderUtility.addPhotoID(photo.photoName);
                        holder.mProgressBar.setVisibility(View.VISIBLE);
                        LoadingAPITask apiTask = new LoadingAPITask() {
                            // The upload runs off the main thread. Type 1 goes to the photo
                            // uploader and any other type to the video uploader, and each is given
                            // the cell's progress bar.
                            @Override protected Void doInBackground(Void... params) {
                                if (photo.type == 1) {
                                    AmazonS3Upload.putParametersAmazonS3(photo, mContext, holder.mProgressBar, false);
                                } else {
                                    AmazonVideoS3Upload.putParametersAmazonS3(photo, mContext, holder.mProgressBar, false);
                                }
                                return null;
                            }

                            @Override protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                            }
                        };
                        apiTask.execute();
                        Log.d("abc", "amazonPath is " + photo.amazonPath);
                        // The thumbnail follows once the photo is verified (AmazonS3Upload and
                        // AmazonVideoS3Upload start it with the photo's file id as its parent).
                    }
                }
                else {
                    // Runs on each bind of such a cell. On an "OK" answer attachPhotos sets the
                    // stored record to state 2, and this cell leaves the branch once its
                    // PhotoRecord's state is no longer 1.
                    attachPhotos();
                }
            }
        }
        return convertView;
    }

    /**
     * Decodes in two passes. A bounds-only pass reads the image size without allocating pixels,
     * then the real decode uses the computed inSampleSize. It returns null when the file cannot be
     * decoded, and getView in both adapters uses that null to pick the download case.
     */
    public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Picks the factor from the side that is smaller relative to its target. For a 4000 by 3000
     * image and a 220 by 220 target, width exceeds height, so the factor is round(3000 / 220) =
     * round(13.6) = 14. An image no larger than the target on both sides keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Sends JSONRequestLC's journal JSON for the stored user id, with "[]" as the third argument.
     * Retrofit handles the answer asynchronously through the callback.
     */
    public void attachPhotos() {
        Client client = ClientFactory.makeClient();
        Callback<ResponseRequest> cb = new Callback<ResponseRequest>() {

            @Override
            public void success(ResponseRequest ResponseObject, Response response) {
                // Only a request value of "OK" counts as success. Any other value shows the error
                // dialog and leaves every state unchanged.
                if (ResponseObject.request.equals("OK"))
                {
                    // Stores the sync time in whole seconds; for example, 1,234,567 ms gives
                    // 1,234.
                    TimeUtils.setTimestamp(mContext, (int) (System.currentTimeMillis() / 1000));
                    try {
                        Dao<PhotoRecord, Integer> dao = DBHelper.instance(mContext).getDao(PhotoRecord.class);
                        // Of the records attachPhotoRecord returns, only state-1 ones with an
                        // amazonPath move to state 2 and are saved. A database error is printed
                        // and ends the loop early.
                        for (PhotoRecord photo: PhotoDBHelper.attachPhotoRecord(mContext)) {
                            if(photo.state == 1 && !photo.amazonPath.isEmpty()) {
                                photo.state = 2;
                                dao.update(photo);
                            }
                        }
                    } catch (SQLException exception) {
                        exception.printStackTrace();
                    }
                }  else {

                    Functions.showAlertMessage(mContext, R.string.error_dialog);

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failure is only logged and states stay as they are, so state-1 cells call
                // attachPhotos again on a later bind.
                Log.d("myLog", "Delete failure");
            }
        };
        Log.d("ProtocolsAPI", "JSONRequestLC attachPhotos is called " + JSONRequestLC.createJson(mContext, false));
        client.createJournal(Options.userID(mContext), JSONRequestLC.createJson(mContext, false), "[]", cb);
    }
    static class HeaderViewHolder {
        @InjectView(R.id.tap_to_play) ImageView mPlayView;
        @InjectView(R.id.tap_to_download) ImageView mDownloadView;
        @InjectView(R.id.imagepart) ImageView imageView;
        @InjectView(R.id.jn_experiment_info) TextView mExperimentTextView;
        @InjectView(R.id.jn_project_info) TextView mProjectTextView;
        @InjectView(R.id.jn_photo_checked_1) ImageView mPhotoCheckedView;
        @InjectView(R.id.progress_bar) ProgressBar mProgressBar;
        @InjectView(R.id.jn_section_attach_info) ViewGroup mPhotoAttachSection;
    }
}
