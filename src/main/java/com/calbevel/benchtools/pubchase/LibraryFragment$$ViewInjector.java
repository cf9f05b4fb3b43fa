/*
 * Binds LibraryFragment's views by first running the ArticleListFragment binder on the same target
 * and source, then adding the search field, and throws IllegalStateException when that field is
 * missing. reset likewise clears the parent's fields before nulling the search field.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LibraryFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.pubchase.LibraryFragment target, Object source) {
    // Parent fields are bound first, so a missing parent view throws before the search field is
    // looked up.
    com.calbevel.benchtools.pubchase.ArticleListFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findById(source, R.id.search_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362209' for field 'mSearchField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchField = (EditText) view;
  }

  public static void reset(com.calbevel.benchtools.pubchase.LibraryFragment target) {
    com.calbevel.benchtools.pubchase.ArticleListFragment$$ViewInjector.reset(target);

    target.mSearchField = null;
  }
}
