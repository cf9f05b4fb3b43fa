/*
 * Binds the two views of a journal project header row into a HeaderViewHolder and later clears
 * them. inject looks up each id through the given Finder, stops with IllegalStateException when a
 * view is absent, and casts each found view to TextView; reset nulls both fields.
 */
package com.calbevel.benchtools.journal;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class JournalMainFragment$HeaderViewHolder$$ViewInjector {
  /**
   * Fields are filled in order, so if the second lookup fails, projectNameView has already been
   * assigned.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.journal.JournalMainFragment.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.jn_project_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361843' for field 'projectNameView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.projectNameView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.jn_delete_icon);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362072' for field 'deleteProjectView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.deleteProjectView = (android.widget.TextView) view;
  }

  public static void reset(com.calbevel.benchtools.journal.JournalMainFragment.HeaderViewHolder target) {
    target.projectNameView = null;
    target.deleteProjectView = null;

  }
}
