/*
 * Binds the six view fields of an essays list row holder by id, and clears them again. Each lookup
 * goes through the ButterKnife finder, and a missing view throws IllegalStateException naming its
 * field. Because EssaysAdapter injects on every getView call, these lookups run each time a row is
 * bound, not only when it is created.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class EssaysAdapter$ViewHolder$$ViewInjector {
  /**
   * Assigns package-private holder fields, so it must stay in the holder's package. In the shown
   * code, source is a row view.
   */
  public static void inject(ButterKnife.Finder finder, com.calbevel.benchtools.pubchase.EssaysAdapter.ViewHolder targetClass, Object source) {
    View view;
    view = finder.findById(source, R.id.profile_view);
    // Thrown before assignment, so the holder is left partly bound when a layout lacks an id.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362202' for field 'mProfileView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The casts are unchecked until runtime. A view of another type under an id throws
    // ClassCastException.
    targetClass.mProfileView = (ImageView) view;
    view = finder.findById(source, R.id.title_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362190' for field 'mTitleField' was not found. If this view is optional add '@Optional' annotation.");
    }
    targetClass.mTitleField = (TextView) view;
    view = finder.findById(source, R.id.date_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362200' for field 'mDateField' was not found. If this view is optional add '@Optional' annotation.");
    }
    targetClass.mDateField = (TextView) view;
    view = finder.findById(source, R.id.fullname_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362204' for field 'mFullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    targetClass.mFullNameField = (TextView) view;
    view = finder.findById(source, R.id.quote_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362205' for field 'mQuoteField' was not found. If this view is optional add '@Optional' annotation.");
    }
    targetClass.mQuoteField = (TextView) view;
    view = finder.findById(source, R.id.essay_on_paper_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362206' for field 'mEssayOnPaperField' was not found. If this view is optional add '@Optional' annotation.");
    }
    targetClass.mEssayOnPaperField = (TextView) view;
  }

  /**
   * Nulls exactly the fields that inject sets, in the same order.
   */
  public static void reset(com.calbevel.benchtools.pubchase.EssaysAdapter.ViewHolder targetClass) {
    targetClass.mProfileView = null;
    targetClass.mTitleField = null;
    targetClass.mDateField = null;
    targetClass.mFullNameField = null;
    targetClass.mQuoteField = null;
    targetClass.mEssayOnPaperField = null;
  }
}
