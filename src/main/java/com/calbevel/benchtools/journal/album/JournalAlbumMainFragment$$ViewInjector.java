/*
 * Binds and unbinds the fragment's grid view: inject finds it by id in the given source and stores
 * it in mGridView, and reset clears that field again.
 */
package com.calbevel.benchtools.journal.album;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class JournalAlbumMainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final JournalAlbumMainFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_gridview);
    // A missing view fails at once here instead of leaving mGridView null for later code.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362100' for field 'mGridView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGridView = (GridView) view;
  }

  public static void reset(JournalAlbumMainFragment target) {
    target.mGridView = null;
  }
}
