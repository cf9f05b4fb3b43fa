/*
 * Binds the four views that the counter screen's layout must contain into the fragment's fields,
 * and later clears them. inject resolves each id through the supplied finder against source, the
 * inflated root view. If any lookup returns null it throws IllegalStateException naming the id and
 * the field. Otherwise it casts the view into the field. The fragment triggers this through
 * ButterKnife.inject in onCreateView, and the matching reset through ButterKnife.reset in
 * onDestroyView.
 */
package com.calbevel.benchtools.labcounter;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabCounterMainTest$$ViewInjector {
  /**
   * Lookups run in field order, so a missing grid stops injection before the later fields are
   * touched, while fields already assigned keep their new values.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labcounter.LabCounterMainTest target, Object source) {
    View view;
    view = finder.findById(source, R.id.lc_counter_grid);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_grid + "' for field 'mCounterGrid' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCounterGrid = (GridLayout) view;

    view = finder.findById(source, R.id.lc_counter_scroll_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_scroll_view + "' for field 'mScrollView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mScrollView = (HorizontalScrollView) view;

    view = finder.findById(source, R.id.project_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.project_field + "' for field 'mProjectNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProjectNameField = (EditText) view;

    view = finder.findById(source, R.id.experiment_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.experiment_field + "' for field 'mExperimentNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mExperimentNameField = (EditText) view;

  }

  /**
   * Nulls every field that inject assigned, so the fragment holds no stale views once its view is
   * destroyed.
   */
  public static void reset(com.calbevel.benchtools.labcounter.LabCounterMainTest target) {
    target.mCounterGrid = null;
    target.mScrollView = null;
    target.mProjectNameField = null;
    target.mExperimentNameField = null;
  }
}
