/*
 * Binds the five child widgets of one inflated counter layout into a CounterViewHolder, and clears
 * them again. addCounter calls ButterKnife.inject(holder, counterView) once for each new counter
 * view, so every holder refers only to the widgets of its own view. The listeners in addCounter
 * and the later lookups through the view tag depend on these fields being set.
 */
package com.calbevel.benchtools.labcounter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabCounterMainFragment$CounterViewHolder$$ViewInjector {
  /**
   * Binds the decrement, increment and remove buttons first, then the value text and the name
   * text.
   */
  public static void inject(ButterKnife.Finder finder, final LabCounterMainFragment.CounterViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.lc_counter_decrement_button);
    // Injection stops at the first missing widget, and the fields already assigned keep their
    // views.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362108' for field 'decButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The view with this id must be a Button, because a view of any other class causes a
    // ClassCastException on this cast.
    target.decButton = (Button) view;
    view = finder.findById(source, R.id.lc_counter_increment_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362109' for field 'incButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.incButton = (Button) view;
    view = finder.findById(source, R.id.lc_remove_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362110' for field 'removeButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.removeButton = (Button) view;
    view = finder.findById(source, R.id.lc_counter_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362107' for field 'valueView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.valueView = (TextView) view;
    view = finder.findById(source, R.id.lc_counter_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362106' for field 'nameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.nameView = (TextView) view;
  }

  /**
   * Drops all five widget references held by one holder, so the holder no longer keeps its counter
   * view reachable.
   */
  public static void reset(LabCounterMainFragment.CounterViewHolder target) {
    target.decButton = null;
    target.incButton = null;
    target.removeButton = null;
    target.valueView = null;
    target.nameView = null;
  }
}
