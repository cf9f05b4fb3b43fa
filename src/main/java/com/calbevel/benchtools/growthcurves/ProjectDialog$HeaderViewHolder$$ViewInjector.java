/*
 * Binds the project-name TextView into a HeaderViewHolder. inject looks the view up by id in the
 * given source through the finder and throws IllegalStateException when it is absent; reset drops
 * the reference.
 */
package com.calbevel.benchtools.growthcurves;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ProjectDialog$HeaderViewHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.calbevel.benchtools.growthcurves.ProjectDialog.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_project_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
          + "2131361843"
          + "' for field 'projectNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.projectNameView = (TextView) view;
  }

  public static void reset(com.calbevel.benchtools.growthcurves.ProjectDialog.HeaderViewHolder target) {
    target.projectNameView = null;
  }

}
