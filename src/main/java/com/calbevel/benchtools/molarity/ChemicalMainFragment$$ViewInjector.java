/*
 * Binds the ten view fields of a ChemicalMainFragment to views in a layout and later clears them.
 * The fragment calls ButterKnife.inject in onCreateView and ButterKnife.reset in onDestroyView,
 * and these pair with inject and reset here. inject looks up each id through the Finder, casts the
 * view to the field's type and stores it. reset sets the same fields back to null so the fragment
 * keeps no references to views once its view is gone.
 */
package com.calbevel.benchtools.molarity;

import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.ButterKnife;

public class ChemicalMainFragment$$ViewInjector {
  /**
   * One local variable is reused for every lookup. Fields are filled in the order shown, so if a
   * lookup fails, the fields before it are already set and those after it stay untouched. The
   * IllegalStateException names both the missing id and the field.
   */
  public static void inject(ButterKnife.Finder finder, final ChemicalMainFragment target, Object source) {
    View view;
    view = finder.findById(source, 2131362172);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362172' for field 'mSearchView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast must match the view type in the layout; a view of another type with this id throws
    // ClassCastException instead of the missing-view error.
    target.mSearchView = (AutoCompleteTextView) view;
    view = finder.findById(source, 2131361889);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361889' for field 'mWeightField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWeightField = (android.widget.TextView) view;
    view = finder.findById(source, 2131361888);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361888' for field 'mFormulaField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFormulaField = (android.widget.TextView) view;
    view = finder.findById(source, 2131362173);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362173' for field 'mOrderField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mOrderField = (android.widget.TextView) view;
    view = finder.findById(source, 2131362174);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362174' for field 'mVolumeField' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The volume and concentration inputs are cast to EditText, unlike the plain TextView
    // displays, because the fragment attaches text watchers to them and lets the user type into
    // them.
    target.mVolumeField = (android.widget.EditText) view;
    view = finder.findById(source, 2131362175);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362175' for field 'mVolumeSpinner' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Both spinners are required here, because onCreateView gives each one an adapter and a
    // selection listener right after injection.
    target.mVolumeSpinner = (android.widget.Spinner) view;
    view = finder.findById(source, 2131362176);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362176' for field 'mConcentrationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mConcentrationField = (android.widget.EditText) view;
    view = finder.findById(source, 2131362177);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362177' for field 'mConcentrationSpinner' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mConcentrationSpinner = (android.widget.Spinner) view;
    view = finder.findById(source, 2131362049);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362049' for field 'mResetButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mResetButton = (android.widget.Button) view;
    view = finder.findById(source, 2131362178);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362178' for field 'mResultField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mResultField = (android.widget.TextView) view;
  }

  /**
   * reset must cover every field that inject sets. Otherwise a destroyed view hierarchy stays
   * reachable through the fragment.
   */
  public static void reset(ChemicalMainFragment target) {
    target.mSearchView = null;
    target.mWeightField = null;
    target.mFormulaField = null;
    target.mOrderField = null;
    target.mVolumeField = null;
    target.mVolumeSpinner = null;
    target.mConcentrationField = null;
    target.mConcentrationSpinner = null;
    target.mResetButton = null;
    target.mResultField = null;
  }
}
