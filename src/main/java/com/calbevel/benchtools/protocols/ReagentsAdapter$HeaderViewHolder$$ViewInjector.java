/*
 * Binds a ReagentsAdapter.HeaderViewHolder to its views. inject finds the name TextView and the
 * navigation ImageView by id in source, and throws IllegalStateException naming the field if
 * either view is missing.
 */
package com.calbevel.benchtools.protocols;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ReagentsAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReagentsAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.name_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361887' for field 'mNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNameField = (TextView) view;
    view = finder.findById(source, R.id.navigation_item);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361906' for field 'mNavigationView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNavigationView = (ImageView) view;
  }

  /**
   * Nulls both fields so the holder no longer refers to the row's views.
   */
  public static void reset(ReagentsAdapter.HeaderViewHolder target) {
    target.mNameField = null;
    target.mNavigationView = null;
  }
}
