/*
 * Loads the PhotoRecord named by the photo_id argument and picks a layout by its type. Type 2
 * plays in a VideoView with media controls; anything else, including a record that failed to load,
 * uses the image layout with the image decoded toward the screen's pixel width and height. The
 * menu either pops back, or swaps this screen for AttachExperimentsFragment with a card-flip
 * animation, passing the same id.
 */
package com.calbevel.benchtools.journal.album;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.j256.ormlite.dao.Dao;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.R;

import java.sql.SQLException;

/**
 * Shows the photo, or plays the video, of the "photo_id" argument over the whole content area. The
 * Experiments item flips to the list of experiments the photo is attached to.
 */
public class JournalPhotoPreview extends ContentFragment {
    /**
     * Kept from the arguments so the Experiments item can pass it on.
     */
    int photoID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        photoID = getArguments().getInt(AttachExperimentsFragment.PHOTO_ID);
        PhotoRecord photo = null;
        try {
            Dao<PhotoRecord, Integer> dao = DBHelper.instance(getActivity()).getDao(PhotoRecord.class);
            // queryForId returns null for an unknown id, and a database error is logged and
            // treated the same way.
            photo = dao.queryForId(photoID);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        View view;
        if (photo != null && photo.type == 2) {
            view = inflater.inflate(R.layout.jn_video, container, false);
            VideoView videoView = (VideoView) view.findViewById(R.id.videoView);
            videoView.setMediaController(new MediaController(getActivity()));
            videoView.setVideoPath(photo.getLocalPath());
            videoView.start();
        } else {
            view = inflater.inflate(R.layout.jn_photo, container, false);
            // With no record the image layout is shown empty.
            if (photo != null) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                ((ImageView) view.findViewById(R.id.imgView)).setImageBitmap(
                        ImageAdapter.decodeSampledBitmapFromUri(photo.getLocalPath(), metrics.widthPixels, metrics.heightPixels));
            }
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.actionbar_menu_back, menu);
        inflater.inflate(R.menu.jn_photo_preview_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.back) {
            getFragmentManager().popBackStack();
        } else if (item.getItemId() == R.id.jn_photo_experiments) {
            // Replaces this preview; AttachExperimentsFragment's back flips to a new preview.
            getFragmentManager().popBackStack();
            // The new fragment reads the id from the same PHOTO_ID key this screen used.
            Bundle bundle = new Bundle();
            bundle.putInt(AttachExperimentsFragment.PHOTO_ID, photoID);
            AttachExperimentsFragment fragment = new AttachExperimentsFragment();
            fragment.setArguments(bundle);
            // Added to the back stack under "content" so back returns from the list; the four
            // animators are enter, exit, pop enter and pop exit.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out, R.animator.card_flip_right_in, R.animator.card_flip_right_out)
                    .replace(R.id.content_frame, fragment)
                    .addToBackStack("content")
                    .commit();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Both handled items report the event as consumed.
        return true;
    }
}
