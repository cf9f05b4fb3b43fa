/*
 * Binds the fields of a ChemicalCreateFragment to views found by id in a given source, and clears
 * them again. inject looks up six views in a fixed order, casts each to its field's widget type
 * and assigns it; reset sets the same six fields to null so the fragment holds no view references.
 */
package com.calbevel.benchtools.molarity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ChemicalCreateFragment$$ViewInjector {
  /**
   * A missing view stops injection with IllegalStateException at that id, leaving fields bound
   * before it assigned and those after it untouched; a view of the wrong type fails at its cast
   * with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.molarity.ChemicalCreateFragment target, Object source) {
    // Reused for every lookup; each null check tests the result just fetched.
    View view;
    view = finder.findById(source, R.id.search_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.search_view + "' for field 'mSearchView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchView = (AutoCompleteTextView) view;

    view = finder.findById(source, R.id.weight_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.weight_field + "' for field 'mWeightField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWeightField = (EditText) view;

    view = finder.findById(source, R.id.formula_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.formula_field + "' for field 'mFormulaField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFormulaField = (EditText) view;

    view = finder.findById(source, R.id.save_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.save_button + "' for field 'mSaveButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSaveButton = (Button) view;

    view = finder.findById(source, R.id.update_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.update_button + "' for field 'mUpdateButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUpdateButton = (Button) view;

    view = finder.findById(source, R.id.delete_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.delete_button + "' for field 'mDeleteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDeleteButton = (Button) view;
  }

  /**
   * Touches only the fields and needs no views, so it works after the layout is gone.
   */
  public static void reset(ChemicalCreateFragment target) {
    target.mSearchView = null;
    target.mWeightField = null;
    target.mFormulaField = null;
    target.mSaveButton = null;
    target.mUpdateButton = null;
    target.mDeleteButton = null;
  }
}
