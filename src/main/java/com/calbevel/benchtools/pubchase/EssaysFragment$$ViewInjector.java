/*
 * Binds the three views an essay list fragment needs from a layout root, casts each to its widget
 * type and fails fast with IllegalStateException when one is absent. inject runs once the view
 * exists, and the finder decides how source is searched. reset nulls the same fields so the
 * fragment keeps no views after they are torn down.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class EssaysFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.pubchase.EssaysFragment target, Object source) {
    View view;
    // Lookups run in field order, so the first missing view throws while the fields bound before
    // it are already set on the target.
    view = finder.findById(source, android.R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
    view = finder.findById(source, R.id.empty_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361920' for field 'mEmptyField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmptyField = (TextView) view;
    view = finder.findById(source, R.id.empty_progressbar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362186' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProgressBar = (ProgressBar) view;
  }

  /**
   * Pairs with inject: every field that inject sets is nulled here.
   */
  public static void reset(com.calbevel.benchtools.pubchase.EssaysFragment target) {
    target.mListView = null;
    target.mEmptyField = null;
    target.mProgressBar = null;
  }
}
