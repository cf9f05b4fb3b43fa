/*
 * Binds and clears the single date text field of MessageAdapter.ItemViewHolder, using the same
 * lookup-or-throw pattern as the header holder.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class MessageAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MessageAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_date);
    // A layout without this id makes inject throw instead of leaving dateField null.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361944' for field 'dateField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.dateField = (TextView) view;
  }

  public static void reset(MessageAdapter.ItemViewHolder target) {
    target.dateField = null;
  }
}
