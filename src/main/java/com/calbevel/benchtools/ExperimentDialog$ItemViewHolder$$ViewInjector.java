/*
 * Binds the experiment-name and sample-name TextViews of a list item into an ItemViewHolder. reset
 * clears both fields.
 */
package com.calbevel.benchtools;

import android.view.View;

public class ExperimentDialog$ItemViewHolder$$ViewInjector {
  /**
   * This code is generated. Do not modify!
   **/
  public static void inject(butterknife.ButterKnife.Finder finder, final com.calbevel.benchtools.ExperimentDialog.ItemViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_experiment_name);
    // Each required view is looked up and checked in turn, so the sample view is never searched
    // when the experiment view is missing.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361844' for field 'experimentNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.experimentNameView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.jn_sample_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361845' for field 'sampleNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sampleNameView = (android.widget.TextView) view;
  }
  /**
   * This code is generated. Do not modify!
   **/
  public static void reset(com.calbevel.benchtools.ExperimentDialog.ItemViewHolder target) {
    // reset nulls both references so the holder no longer points at the old view tree.
    target.experimentNameView = null;
    target.sampleNameView = null;
  }
}
