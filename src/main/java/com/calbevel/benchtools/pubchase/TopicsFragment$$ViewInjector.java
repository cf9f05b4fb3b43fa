/*
 * Binds four views of TopicsFragment by resource id from a source object through the finder, and
 * clears them again. inject checks each lookup and throws IllegalStateException naming the field
 * when a view is missing. A layout lacking the list, empty section, empty field or progress bar
 * therefore fails at inject time, not later with a null pointer. reset nulls the same four fields,
 * so the fragment keeps no views after teardown.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class TopicsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TopicsFragment target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.list);
    // The null check comes before the cast, so a missing view gives a clear message. A view of the
    // wrong type still fails at the cast with ClassCastException.
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
    view = finder.findById(source, R.id.empty_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361901' for field 'mEmptySection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmptySection = (LinearLayout) view;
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

  public static void reset(TopicsFragment target) {
    target.mListView = null;
    target.mEmptySection = null;
    target.mEmptyField = null;
    target.mProgressBar = null;
  }
}
