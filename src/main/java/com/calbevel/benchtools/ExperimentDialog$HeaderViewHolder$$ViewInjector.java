/*
 * Binds the header row's project-name TextView from a source view into a HeaderViewHolder field,
 * and clears that binding again in reset.
 */
package com.calbevel.benchtools;

import android.view.View;

public class ExperimentDialog$HeaderViewHolder$$ViewInjector {
  /**
   * This code is generated. Do not modify!
   **/
  public static void inject(butterknife.ButterKnife.Finder finder, final com.calbevel.benchtools.ExperimentDialog.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_project_name);
    // The field has no @Optional marker, so a layout without this view fails at bind time instead
    // of leaving the field null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361843' for field 'projectNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.projectNameView = (android.widget.TextView) view;
  }
  /**
   * This code is generated. Do not modify!
   **/
  public static void reset(com.calbevel.benchtools.ExperimentDialog.HeaderViewHolder target) {
    target.projectNameView = null;
  }
}
