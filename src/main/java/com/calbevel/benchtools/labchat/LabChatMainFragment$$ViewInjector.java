/*
 * Binds the fragment's swipe list and empty-message text from a layout onto its fields and routes
 * clicks on the empty message to findPeople; reset clears both fields.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.com.fortysevendeg.swipelistview.SwipeListView;
import com.calbevel.benchtools.R;

// Generated code from Butter Knife. Do not modify!
public class LabChatMainFragment$$ViewInjector {
  /**
   * Looks up each id through finder on source and throws IllegalStateException when a view is
   * absent, so both fields are non-null once this returns normally.
   */
  public static void inject(ButterKnife.Finder finder, final LabChatMainFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361919' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (SwipeListView) view;
    view = finder.findById(source, R.id.empty_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361920' for field 'emptyField' and method 'findPeople' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emptyField = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View view
        ) {
          target.findPeople();
        }
      }
    );
  }

  /**
   * Sets both view fields back to null; the click listener set by inject stays on the view.
   */
  public static void reset(LabChatMainFragment target) {
    target.listView = null;
    target.emptyField = null;
  }
}
