/*
 * Binds the five views of one inflated counter cell into a CounterViewHolder, and later clears
 * them. addCounter creates the holder, stores it as the cell's tag and injects it from that cell.
 * resetCounters and setEditModeForCounter then reach the buttons and text views back through
 * getTag(). Any missing id throws IllegalStateException naming the id and the field.
 */
package com.calbevel.benchtools.labcounter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabCounterMainTest$CounterViewHolder$$ViewInjector {
  /**
   * source is a single counter cell rather than the fragment root, so ids are resolved inside that
   * cell. Each cell inflated from the same layout therefore fills its own holder with its own
   * buttons.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labcounter.LabCounterMainTest.CounterViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.lc_counter_decrement_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_decrement_button + "' for field 'decButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.decButton = (Button) view;

    view = finder.findById(source, R.id.lc_counter_increment_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_increment_button + "' for field 'incButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.incButton = (Button) view;

    view = finder.findById(source, R.id.lc_remove_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_remove_button + "' for field 'removeButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.removeButton = (Button) view;

    view = finder.findById(source, R.id.lc_counter_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_value + "' for field 'valueView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The view found at this id must be a TextView or a subclass, or the cast throws
    // ClassCastException. The fragment calls setOnEditorActionListener and setFocusableInTouchMode
    // on nameView, which rely on that type.
    target.valueView = (TextView) view;

    view = finder.findById(source, R.id.lc_counter_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.lc_counter_name + "' for field 'nameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.nameView = (TextView) view;

  }

  /**
   * Clears all five references, but the holder stays attached to its cell as the tag.
   */
  public static void reset(com.calbevel.benchtools.labcounter.LabCounterMainTest.CounterViewHolder target) {
    target.decButton = null;
    target.incButton = null;
    target.removeButton = null;
    target.valueView = null;
    target.nameView = null;
  }
}
