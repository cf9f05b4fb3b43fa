/*
 * Copies the views of the article abstract layout into the eight view fields of an
 * ArticleAbstractFragment, and clears them again. inject looks each id up through the ButterKnife
 * finder on the given source, stops with an IllegalStateException at the first id that returns no
 * view, and casts each found view to its field's type. reset sets the same fields back to null.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ArticleAbstractFragment$$ViewInjector {
  /**
   * Fields are assigned in order as each lookup succeeds, so an exception partway leaves the
   * earlier fields set and the later ones as they were. A found view of the wrong type fails at
   * its cast with a ClassCastException, not with the message below.
   */
  public static void inject(ButterKnife.Finder finder, final ArticleAbstractFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.article_title_field);
    // Each required view gets its own null check, so the message can name the missing field and
    // its numeric id.
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362224" + "' for field 'mTitleField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleField = (TextView) view;
    view = finder.findById(source, R.id.article_abstract_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362232" + "' for field 'mAbstractField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAbstractField = (TextView) view;
    view = finder.findById(source, R.id.journal_title_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362228" + "' for field 'mJournalTitleField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mJournalTitleField = (TextView) view;
    view = finder.findById(source, R.id.article_date_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362229" + "' for field 'mDateField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDateField = (TextView) view;
    view = finder.findById(source, R.id.article_authors_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362227" + "' for field 'mAuthorsField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAuthorsField = (TextView) view;
    view = finder.findById(source, R.id.pdf_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362230" + "' for field 'mPdfButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPdfButton = (Button) view;
    view = finder.findById(source, R.id.related_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362231" + "' for field 'mRelatedButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRelatedButton = (Button) view;
    view = finder.findById(source, R.id.share_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362225" + "' for field 'mShareButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mShareButton = (ImageButton) view;
  }

  /**
   * Needs no source and does no lookups, so it can run even after inject stopped partway.
   * Afterwards the fragment's view fields must not be used until inject runs again.
   */
  public static void reset(ArticleAbstractFragment target) {
    target.mTitleField = null;
    target.mAbstractField = null;
    target.mJournalTitleField = null;
    target.mDateField = null;
    target.mAuthorsField = null;
    target.mPdfButton = null;
    target.mRelatedButton = null;
    target.mShareButton = null;
  }
}
