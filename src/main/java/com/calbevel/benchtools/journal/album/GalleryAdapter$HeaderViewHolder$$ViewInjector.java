/*
 * Fills the three views of GalleryAdapter's row holder from a row view and clears them again. Each
 * lookup throws an IllegalStateException naming the field when its view is missing, so a layout
 * change shows up on the first bind.
 */
package com.calbevel.benchtools.journal.album;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class GalleryAdapter$HeaderViewHolder$$ViewInjector
{
    /**
     * GalleryAdapter.getView reaches this through ButterKnife.inject on every bind, recycled rows
     * included, so these lookups run each time a row is shown.
     */
    public static void inject(ButterKnife.Finder finder, final GalleryAdapter.HeaderViewHolder target, Object source)
    {
        View view;
        view = finder.findById(source, R.id.imagepart);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362082' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.imageView = (ImageView) view;
        view = finder.findById(source, R.id.play);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131362083' for field 'playView' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.playView = (ImageView) view;
        view = finder.findById(source, R.id.progress_bar);
        if (view == null)
        {
            throw new IllegalStateException("Required view with id '2131361892' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mProgressBar = (ProgressBar) view;
    }

    /**
     * Leaves the holder with no view references.
     */
    public static void reset(GalleryAdapter.HeaderViewHolder target)
    {
        target.imageView = null;
        target.playView = null;
        target.mProgressBar = null;
    }
}
