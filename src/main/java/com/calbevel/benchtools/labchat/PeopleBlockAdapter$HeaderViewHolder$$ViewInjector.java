/*
 * Binds the five widgets of a blocked-person list row to a PeopleBlockAdapter.HeaderViewHolder and
 * later clears them. inject looks up each view by resource id through the supplied ButterKnife
 * finder, in a fixed order, and casts it to the field's widget type. If any view is missing, it
 * throws an IllegalStateException naming the holder field. reset nulls the same five fields, so
 * the holder no longer references that row's views.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.R;

public class PeopleBlockAdapter$HeaderViewHolder$$ViewInjector {
  /**
   * Every lookup reuses the one view variable. A missing view stops injection at that point, so
   * fields after it keep whatever they held before the call.
   */
  public static void inject(ButterKnife.Finder finder, final PeopleBlockAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.full_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361895" + "' for field 'fullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fullNameField = (TextView) view;
    view = finder.findById(source, R.id.affiliation);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361896" + "' for field 'affiliationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.affiliationField = (TextView) view;
    view = finder.findById(source, R.id.user_avatars);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361894" + "' for field 'profileView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.profileView = (RoundedImageView) view;
    view = finder.findById(source, R.id.unblock_people);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361891" + "' for field 'unblockButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.unblockButton = (Button) view;
    view = finder.findById(source, R.id.progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361892" + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
  }

  /**
   * Nulls exactly the fields inject assigns, which leaves the holder ready for another inject call
   * on a different row.
   */
  public static void reset(PeopleBlockAdapter.HeaderViewHolder target) {
    target.fullNameField = null;
    target.affiliationField = null;
    target.profileView = null;
    target.unblockButton = null;
    target.progressBar = null;
  }
}
