/*
 * Binds the six views that ArticleListFragment declares to its package-visible fields, and clears
 * them again. inject looks up each id through the supplied finder against the source object, casts
 * the result to the field's widget type and assigns it. It throws an IllegalStateException at the
 * first id it cannot find. reset nulls the same six fields so that the fragment no longer
 * references those views. inject must run before the fragment uses any of these fields.
 */
package com.calbevel.benchtools.pubchase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class ArticleListFragment$$ViewInjector {
  /**
   * Lookups run in field order, so when a later view is missing, the earlier fields are already
   * assigned by the time the exception is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.pubchase.ArticleListFragment target, Object source) {
    View view;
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
    view = finder.findById(source, R.id.account_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362187' for field 'mAccountSection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAccountSection = (ViewGroup) view;
    view = finder.findById(source, R.id.register_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362188' for field 'mRegisterButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRegisterButton = (Button) view;
    view = finder.findById(source, R.id.sign_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362189' for field 'mSignInButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSignInButton = (Button) view;
  }

  /**
   * Sets back to null every field that inject assigns, and nothing else.
   */
  public static void reset(com.calbevel.benchtools.pubchase.ArticleListFragment target) {
    target.mListView = null;
    target.mEmptyField = null;
    target.mProgressBar = null;
    target.mAccountSection = null;
    target.mRegisterButton = null;
    target.mSignInButton = null;
  }
}
