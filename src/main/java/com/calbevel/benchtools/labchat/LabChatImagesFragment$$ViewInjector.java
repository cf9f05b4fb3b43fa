/*
 * Binds the single GridView field of LabChatImagesFragment to the view with id jn_gridview,
 * throwing IllegalStateException when it is absent. reset clears that field to null.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

/** 
 * A class used by ButterKnife to inject views. 
 */
public class LabChatImagesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.LabChatImagesFragment target, Object source) {
    View view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.jn_gridview);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362100" + "' for field 'mGridView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast fails with ClassCastException if the view under this id is not a GridView.
    target.mGridView = (android.widget.GridView) view;
  }

  public static void reset(com.calbevel.benchtools.labchat.LabChatImagesFragment target) {
    target.mGridView = null;
  }
}
