/*
 * Binds the TouchImageView with id R.id.imgView from an inflated layout into ImagePreview.imgView,
 * and clears that field again in reset. ButterKnife.inject in ImagePreview.onCreateView reaches
 * inject.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

import com.lornetec.utility.TouchImageView;
import com.calbevel.benchtools.R;

public class ImagePreview$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ImagePreview target, Object source) {
    View view;
    view = finder.findById(source, R.id.imgView);
    // The view is required: a layout without it fails at once with IllegalStateException instead
    // of leaving the field null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362079' for field 'imgView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.imgView = (TouchImageView) view;
  }

  /**
   * Dropping the reference means the fragment no longer holds the view once reset is called.
   */
  public static void reset(ImagePreview target) {
    target.imgView = null;
  }
}
