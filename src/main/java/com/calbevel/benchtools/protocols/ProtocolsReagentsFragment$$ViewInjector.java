/*
 * Binds and unbinds the fragment's list view: inject looks up R.id.listView in the source through
 * the ButterKnife finder and stores it in mListView, and reset sets that field back to null.
 */
package com.calbevel.benchtools.protocols;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ProtocolsReagentsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.protocols.ProtocolsReagentsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.listView);
    // A missing view throws at once, so the fragment never reaches its list setup with a null
    // mListView.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361956' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
  }

  public static void reset(com.calbevel.benchtools.protocols.ProtocolsReagentsFragment target) {
    target.mListView = null;
  }
}
