/*
 * Binds the seven widgets of ColonyProcessing's layout to its fields and clears them again. inject
 * looks each id up through the ButterKnife Finder against source, in a fixed order, and casts the
 * view to the field's type. reset sets the same seven fields back to null.
 * ColonyProcessing.onCreateView calls ButterKnife.inject before it uses any of these fields,
 * because they stay null until then.
 */
package com.calbevel.benchtools.colony;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornetec.utility.TouchImageView;
import com.calbevel.benchtools.R;

public class ColonyProcessing$$ViewInjector {
  /**
   * Every view is required. The first id the finder cannot find throws IllegalStateException,
   * which leaves the fields before it already set and the rest untouched. A view of the wrong
   * class fails its cast with ClassCastException, and imageView2 must be a TouchImageView.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.colony.ColonyProcessing target, Object source) {
    View view;
    view = finder.findById(source, R.id.button1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361883' for field 'mProcessingButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProcessingButton = (ImageButton) view;
    view = finder.findById(source, R.id.imageView1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361882' for field 'imageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;
    view = finder.findById(source, R.id.imageView2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361884' for field 'imageView2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imageView2 = (TouchImageView) view;
    view = finder.findById(source, R.id.imageView3);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361885' for field 'mask' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mask = (ImageView) view;
    view = finder.findById(source, R.id.progressBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361886' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.seekBar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361870' for field 'seekBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.seekBar = (SeekBar) view;
    view = finder.findById(source, R.id.counter);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361876' for field 'counter' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.counter = (TextView) view;
  }

  /**
   * Nulls every field that inject sets, so the fragment holds no references to the views of a
   * discarded layout.
   */
  public static void reset(com.calbevel.benchtools.colony.ColonyProcessing target) {
    target.mProcessingButton = null;
    target.imageView = null;
    target.imageView2 = null;
    target.mask = null;
    target.progressBar = null;
    target.seekBar = null;
    target.counter = null;
  }
}
