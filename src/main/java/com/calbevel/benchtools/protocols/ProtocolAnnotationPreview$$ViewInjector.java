/*
 * Fills the two annotated view fields of ProtocolAnnotationPreview, the list and the steps button,
 * from a view source looked up through a ButterKnife finder. A missing view stops binding with an
 * IllegalStateException, and reset nulls both fields again.
 */
package com.calbevel.benchtools.protocols;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ProtocolAnnotationPreview$$ViewInjector {
  /**
   * The list is bound before the button, so if the list id is missing the button field is left
   * untouched.
   */
  public static void inject(ButterKnife.Finder finder, final ProtocolAnnotationPreview target, Object source) {
    View view;
    view = finder.findById(source, R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361919" + "' for field 'mListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mListView = (ListView) view;
    view = finder.findById(source, R.id.view_steps);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362253" + "' for field 'mViewSteps' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mViewSteps = (Button) view;
  }

  public static void reset(ProtocolAnnotationPreview target) {
    target.mListView = null;
    target.mViewSteps = null;
  }
}
