/*
 * Binds the growth-curves fragment's eleven view fields to views looked up by resource id in a
 * given source, and clears them again. inject resolves each id through the ButterKnife Finder and
 * throws IllegalStateException naming the field when a lookup returns null. Otherwise it casts the
 * view to the field's declared type and assigns it. reset nulls the same eleven fields, so the
 * fragment keeps no references to a view hierarchy it has dropped. The fragment reaches these
 * through ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView.
 */
package com.calbevel.benchtools.growthcurves;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;

import butterknife.ButterKnife;

import com.lornetec.utility.ObservableHorizontalScrollView;
import com.lornetec.utility.ObservableScrollView;
import com.calbevel.benchtools.R;

public class GrowthCurvesMainFragment$$ViewInjector {
  /**
   * Lookups run in field order and each field is assigned right away, so if a later id is missing,
   * the fields before it stay set when the exception propagates.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment target, Object source) {
    // One local is reused for every lookup; each value is checked and assigned before the next
    // findById overwrites it.
    View view;
    view = finder.findById(source, R.id.gc_experiment_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362054' for field 'mExperimentNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mExperimentNameField = (EditText) view;
    view = finder.findById(source, R.id.gc_project_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362053' for field 'mProjectNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProjectNameField = (EditText) view;
    view = finder.findById(source, R.id.gc_reset_overlay);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362064' for field 'mResetOverlay' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mResetOverlay = view;
    view = finder.findById(source, R.id.gc_column_header);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362060' for field 'mColumnHeader' was not found. If this view is optional add '@Optional' annotation.");
    }
    // A view that has the right id but a different class passes the null check and fails here with
    // ClassCastException instead.
    target.mColumnHeader = (GridLayout) view;
    view = finder.findById(source, R.id.gc_row_header);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362058' for field 'mRowHeader' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRowHeader = (GridLayout) view;
    view = finder.findById(source, R.id.gc_data_table);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362063' for field 'mDataTable' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDataTable = (GridLayout) view;
    view = finder.findById(source, R.id.gc_column_header_scroll);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362059' for field 'mColumnHeaderScroll' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The column header gets a vertical scroll view and the row header a horizontal one; the
    // fragment pairs each with the data scroll view of the same direction.
    target.mColumnHeaderScroll = (ObservableScrollView) view;
    view = finder.findById(source, R.id.gc_row_header_scroll);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362057' for field 'mRowHeaderScroll' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRowHeaderScroll = (ObservableHorizontalScrollView) view;
    view = finder.findById(source, R.id.gc_data_scroll_vertical);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362061' for field 'mDataScrollVertical' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDataScrollVertical = (ObservableScrollView) view;
    view = finder.findById(source, R.id.gc_data_scroll_horizontal);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362062' for field 'mDataScrollHorizontal' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDataScrollHorizontal = (ObservableHorizontalScrollView) view;
    view = finder.findById(source, R.id.gc_reset_values);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362065' for field 'mResetButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mResetButton = (Button) view;
  }

  /**
   * Safe to call after a failed inject, because it only writes nulls and reads nothing from the
   * target.
   */
  public static void reset(com.calbevel.benchtools.growthcurves.GrowthCurvesMainFragment target) {
    target.mExperimentNameField = null;
    target.mProjectNameField = null;
    target.mResetOverlay = null;
    target.mColumnHeader = null;
    target.mRowHeader = null;
    target.mDataTable = null;
    target.mColumnHeaderScroll = null;
    target.mRowHeaderScroll = null;
    target.mDataScrollVertical = null;
    target.mDataScrollHorizontal = null;
    target.mResetButton = null;
  }
}
