/*
 * Fills the eight views of ImageAdapter's cell holder from a cell view and clears them again. The
 * lookups run in turn, so a layout missing any one view fails on the first bind. The
 * IllegalStateException names that field, and the fields after it stay unset.
 */
package com.calbevel.benchtools.journal.album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ImageAdapter$HeaderViewHolder$$ViewInjector
{
    /**
     * Reached through ButterKnife.inject on every ImageAdapter.getView, so a recycled cell's
     * holder is refilled from the same view each time.
     */
    public static void inject(ButterKnife.Finder finder, final ImageAdapter.HeaderViewHolder target, Object source)
    {
        View view;
        // A null result means the id is not present under source.
        view = finder.findById(source, R.id.imagepart);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362082' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // Each cast must match the view's class in the cell layout, or a ClassCastException is
        // thrown.
        target.imageView = (ImageView) view;
        view = finder.findById(source, R.id.jn_photo_checked_1);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362094' for field 'mPhotoCheckedView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mPhotoCheckedView = (ImageView) view;
        view = finder.findById(source, R.id.jn_section_attach_info);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362095' for field 'mPhotoAttachSection' was not found. If this view is optional add '@Optional' annotation.");
        }
        // A plain ViewGroup is enough here, since ImageAdapter only toggles this section's
        // visibility.
        target.mPhotoAttachSection = (ViewGroup) view;
        view = finder.findById(source, R.id.jn_project_info);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362096' for field 'mProjectTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // ImageAdapter fills this label and the experiment label below with the photo's first
        // attached experiment.
        target.mProjectTextView = (TextView) view;
        view = finder.findById(source, R.id.jn_experiment_info);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362097' for field 'mExperimentTextView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mExperimentTextView = (TextView) view;
        view = finder.findById(source, R.id.progress_bar);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131361892' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mProgressBar = (ProgressBar) view;
        view = finder.findById(source, R.id.tap_to_download);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362093' for field 'mDownloadView' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The download and play overlays are ImageViews separate from the thumbnail itself.
        target.mDownloadView = (ImageView) view;
        view = finder.findById(source, R.id.tap_to_play);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131361927' for field 'mPlayView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mPlayView = (ImageView) view;
    }

    /**
     * Drops all eight references so the holder keeps none of the cell's views.
     */
    public static void reset(ImageAdapter.HeaderViewHolder target)
    {
        target.imageView = null;
        target.mPhotoCheckedView = null;
        target.mPhotoAttachSection = null;
        target.mProjectTextView = null;
        target.mExperimentTextView = null;
        target.mProgressBar = null;
        target.mDownloadView = null;
        target.mPlayView = null;
    }
}
