/*
 * Fills the seven view fields of an ArticleAdapter.ViewHolder from one list row, and clears them
 * again. inject finds each id through the ButterKnife finder on the given source, throws an
 * IllegalStateException at the first missing one, and casts the rest to their field types. reset
 * nulls the same seven fields.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ArticleAdapter$ViewHolder$$ViewInjector {
  /**
   * Runs in field order, so a missing id leaves the earlier fields of the holder bound and the
   * later ones unchanged. On a reused holder, those later fields keep the views from the previous
   * binding. A view of the wrong type fails at its cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final ArticleAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.title_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362190" + "' for field 'mTitleField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleField = (TextView) view;
    view = finder.findById(source, R.id.library_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362191" + "' for field 'mLibraryView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLibraryView = (ImageView) view;
    view = finder.findById(source, R.id.library_progressbar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362192" + "' for field 'mLibraryProgressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The progress bar is required like the other views, so the row layout must contain it, even
    // though the adapter shows it only while a library request runs.
    target.mLibraryProgressBar = (ProgressBar) view;
    view = finder.findById(source, R.id.authors_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362195" + "' for field 'mAuthorsField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAuthorsField = (TextView) view;
    view = finder.findById(source, R.id.pdf_view);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362196" + "' for field 'mPdfView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPdfView = (ImageView) view;
    view = finder.findById(source, R.id.date_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362200" + "' for field 'mDateField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDateField = (TextView) view;
    view = finder.findById(source, R.id.journal_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131362198" + "' for field 'mJournalField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mJournalField = (TextView) view;
  }

  /**
   * Clears all seven fields without touching the views themselves.
   */
  public static void reset(ArticleAdapter.ViewHolder target) {
    target.mTitleField = null;
    target.mLibraryView = null;
    target.mLibraryProgressBar = null;
    target.mAuthorsField = null;
    target.mPdfView = null;
    target.mDateField = null;
    target.mJournalField = null;
  }
}
