/*
 * Binds the five required views of the counter screen from a source object by resource id into
 * LabCounterMainFragment's fields, and clears those fields again. The fragment reaches inject
 * through ButterKnife.inject(this, view) in onCreateView and reaches reset through
 * ButterKnife.reset(this) in onDestroyView. After reset the fragment holds no references to a
 * destroyed view hierarchy.
 */
package com.calbevel.benchtools.labcounter;

import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabCounterMainFragment$$ViewInjector {
  /**
   * Looks up the views in a fixed order: the grid, the scroll view, then the project, experiment
   * and sample fields. Each found view is stored before the next lookup starts.
   */
  public static void inject(ButterKnife.Finder finder, final LabCounterMainFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.lc_counter_grid);
    // A missing id stops injection at that point, so the fields bound before it stay set and the
    // ones after it keep their old values.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362115' for field 'mCounterGrid' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast is unchecked, so the view with this id must be a GridLayout or a ClassCastException
    // is thrown here.
    target.mCounterGrid = (GridLayout) view;
    view = finder.findById(source, R.id.lc_counter_scroll_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362114' for field 'mScrollView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mScrollView = (HorizontalScrollView) view;
    view = finder.findById(source, R.id.project_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362111' for field 'mProjectNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProjectNameField = (EditText) view;
    view = finder.findById(source, R.id.experiment_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362112' for field 'mExperimentNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mExperimentNameField = (EditText) view;
    view = finder.findById(source, R.id.sample_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362113' for field 'mSampleNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSampleNameField = (EditText) view;
  }

  /**
   * Nulls all five fields, so onActivityCreated-style code that reads them after this point would
   * get null.
   */
  public static void reset(LabCounterMainFragment target) {
    target.mCounterGrid = null;
    target.mScrollView = null;
    target.mProjectNameField = null;
    target.mExperimentNameField = null;
    target.mSampleNameField = null;
  }
}
