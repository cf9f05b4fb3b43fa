/*
 * Binds ColonyCamera's five view fields by looking each id up in the source through a ButterKnife
 * Finder. If an id is not found, it throws IllegalStateException naming the field. Fields are set
 * in order, so a failure leaves the earlier ones already assigned. reset clears the same five
 * fields.
 */
package com.calbevel.benchtools.colony;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ColonyCamera$$ViewInjector {

  /**
   * Every lookup is required, and each found view is cast to the field's type. A view of another
   * type at that id raises ClassCastException instead of the missing-view error.
   */
  public static void inject(ButterKnife.Finder finder, final ColonyCamera target, Object source) {

    View view;

    view = finder.findById(source, R.id.Button01);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
        R.id.Button01 + "' for field 'mCaptureButton' was not found. If this view is " +
        "optional add '@Optional' annotation.");
    }
    target.mCaptureButton = (ImageButton) view;


    view = finder.findById(source, R.id.imageView1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
        R.id.imageView1 + "' for field 'imageView' was not found. If this view is " +
        "optional add '@Optional' annotation.");
    }
    target.imageView = (ImageView) view;


    view = finder.findById(source, R.id.imageView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
        R.id.imageView + "' for field 'mask' was not found. If this view is " +
        "optional add '@Optional' annotation.");
    }
    target.mask = (ImageView) view;


    view = finder.findById(source, R.id.SurfaceView01);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
        R.id.SurfaceView01 + "' for field 'surfaceView' was not found. If this view is " +
        "optional add '@Optional' annotation.");
    }
    target.surfaceView = (SurfaceView) view;


    view = finder.findById(source, R.id.gallery_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" +
        R.id.gallery_button + "' for field 'mGalleryView' was not found. If this view is " +
        "optional add '@Optional' annotation.");
    }
    target.mGalleryView = (ImageView) view;

  }

  /**
   * Drops the view references that inject set, so the target no longer holds them once its layout
   * is gone.
   */
  public static void reset(ColonyCamera target) {
    target.mCaptureButton = null;
    target.imageView = null;
    target.mask = null;
    target.surfaceView = null;
    target.mGalleryView = null;
  }

}
