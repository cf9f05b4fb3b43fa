/*
 * Fills adapter rows with PhotoRecord thumbnails and picks, per row, one of three states: a
 * download spinner, a decoded thumbnail, or a blank cell that starts a download when tapped.
 * PreloaderUtility holds the shared in-progress marks, keyed by the photo's amazonPath. The
 * download task sets the mark before it starts and clears it when done, and getView reads the mark
 * so the spinner stays through rebinds. A tap on a row whose full local file exists opens
 * JournalPhotoPreview through setPreviewFragment.
 */
package com.calbevel.benchtools.journal.album;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lornetec.utility.Functions;
import com.calbevel.benchtools.DownloadImage;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    Context mContext;
    int count;
    Activity activity;
    List<PhotoRecord> photos = new ArrayList<PhotoRecord>();

    /**
     * The list is kept as given, not copied, so getCount and getView follow later changes to it.
     * activity supplies the fragment manager for the preview.
     */
    public GalleryAdapter(Context context, List<PhotoRecord> photos, Activity activity) {
        this.mContext = context;
        this.photos = photos;
        this.count = 0;
        this.activity = activity;
    }

    @Override public int getCount() {
        return photos.size();
    }

    @Override public Object getItem(int position) {
        return position;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = li.inflate(R.layout.jn_photo_gallery_item, viewGroup, false);
            // A new row gets an empty holder, and ButterKnife.inject below fills its fields on
            // this bind and every later one.
            convertView.setTag(new HeaderViewHolder());
        }
        final HeaderViewHolder holder = (HeaderViewHolder) convertView.getTag();
        ButterKnife.inject(holder, convertView);
        final PhotoRecord photo = photos.get(position);
        // Recycled rows keep the last photo's visibility, so all three views are reset before the
        // branches below set them.
        holder.mProgressBar.setVisibility(View.INVISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        holder.playView.setVisibility(View.INVISIBLE);
        // Default tap: it opens the preview only when the full-size local file exists, and
        // otherwise just shows the spinner. The last branch below replaces this listener.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                File image = new File(photo.getLocalPath());
                if (image.exists()) {
                    setPreviewFragment(photo);
                } else {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                }

            }
        });
        // The cases are checked in order. First, a download for this amazonPath is running.
        // Second, the thumbnail file decodes, downsampled for a 220 by 220 target. Otherwise the
        // cell is left blank and a tap downloads the photo.
        if (PreloaderUtility.photoIsDownload(photo.amazonPath)) {
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.INVISIBLE);
        }
        else if (ImageAdapter.decodeSampledBitmapFromUri(photo.getThumbLocalPath(), 220, 220) != null) {
            holder.imageView.setImageBitmap(ImageAdapter.decodeSampledBitmapFromUri(photo.getThumbLocalPath(), 220, 220));
            // type 2 is a video
            if (photo.type == 2) {
                holder.playView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.imageView.setImageDrawable(null);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // An offline tap only shows an alert; nothing is marked or downloaded.
                    if (Functions.isOnline(mContext)) {
                        MainBus.bus.post(new JournalReload());
                        DownloadImage downloadImage = new DownloadImage() {
                            @Override protected void onPreExecute() {
                                super.onPreExecute();
                                // The amazonPath is marked before the download starts, so a rebind
                                // during the download takes the spinner branch of getView.
                                PreloaderUtility.addPhotoID(photo.amazonPath);
                                holder.mProgressBar.setVisibility(View.VISIBLE);
                                holder.imageView.setVisibility(View.INVISIBLE);
                            }
                            @Override protected void onPostExecute(String file_url) {
                                super.onPostExecute(file_url);
                                // After the download, type 1 saves a bitmap thumbnail and any
                                // other type gets a video thumbnail from the file name. The mark
                                // is then cleared, and a JournalReload event asks listeners to
                                // refresh.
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
        return convertView;
    }

    private void setPreviewFragment(PhotoRecord photo) {
        Bundle bundle = new Bundle();
        // Uses the same "photo_id" key that AttachExperimentsFragment.PHOTO_ID holds.
        bundle.putInt("photo_id", photo._id);
        JournalPhotoPreview fragment = new JournalPhotoPreview();
        fragment.setArguments(bundle);
        final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        // With the back stack entry, the back key restores the fragment that content_frame held
        // before.
        ft.addToBackStack("content");
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    /**
     * Carries one row's views in the row's tag. ButterKnife fills the fields from the annotated
     * ids.
     */
    static class HeaderViewHolder {
        @InjectView(R.id.imagepart) ImageView imageView;
        @InjectView(R.id.play) ImageView playView;
        @InjectView(R.id.progress_bar) ProgressBar mProgressBar;
    }
}
