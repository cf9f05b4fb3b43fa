/*
 * Binds the required VideoView with id videoView from the source into VideoPreview.videoView,
 * throwing IllegalStateException when the finder returns null; reset sets the field back to null.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class VideoPreview$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.VideoPreview target, Object source) {
    View view;
    view = finder.findById(source, R.id.videoView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.videoView + "' for field 'videoView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.videoView = (VideoView) view;
  }

  public static void reset(com.calbevel.benchtools.labchat.VideoPreview target) {
    target.videoView = null;
  }
}
