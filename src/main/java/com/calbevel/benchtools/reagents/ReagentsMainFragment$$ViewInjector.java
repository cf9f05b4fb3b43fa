/*
 * Binds the list, search field and empty-state text of the reagents screen: inject looks each one
 * up by id in the source and assigns it to the fragment, and reset sets all three to null.
 */
package com.calbevel.benchtools.reagents;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ReagentsMainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReagentsMainFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.listView);
    // Each lookup throws IllegalStateException when its view is absent, so inject stops at the
    // first missing view and leaves the fields bound before it assigned.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361956' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
    view = finder.findById(source, R.id.search_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362209' for field 'mSearchField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchField = (EditText) view;
    view = finder.findById(source, R.id.empty_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362340' for field 'mEmptyView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmptyView = (TextView) view;
  }

  /**
   * The three fields stay null until the next inject.
   */
  public static void reset(ReagentsMainFragment target) {
    target.mListView = null;
    target.mSearchField = null;
    target.mEmptyView = null;
  }
}
