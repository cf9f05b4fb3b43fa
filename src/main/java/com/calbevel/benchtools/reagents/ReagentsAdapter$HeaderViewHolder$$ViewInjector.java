/*
 * Binds the name text view of a reagent row holder: inject looks it up in the given source through
 * the finder and stores it on the holder, and reset clears it again.
 */
package com.calbevel.benchtools.reagents;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ReagentsAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReagentsAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.name_field);
    // A missing view fails at once instead of leaving the field null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361887' for field 'mNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNameField = (TextView) view;
  }

  public static void reset(ReagentsAdapter.HeaderViewHolder target) {
    target.mNameField = null;
  }
}
