/*
 * Binds the five widgets of a people-search row to a PeopleSearchAdapter.HeaderViewHolder and
 * later clears them. inject looks up each view by resource id through the supplied ButterKnife
 * finder, in a fixed order, and casts it to the field's widget type. If any view is missing, it
 * throws an IllegalStateException naming the field. reset nulls the same five fields, so the
 * holder stops referencing the row's views.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.R;

public class PeopleSearchAdapter$HeaderViewHolder$$ViewInjector {
  /**
   * All lookups share one view variable. A missing view ends injection there, so later fields keep
   * their previous values.
   */
  public static void inject(ButterKnife.Finder finder, final PeopleSearchAdapter.HeaderViewHolder target, Object source) {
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
    view = finder.findById(source, R.id.send_invite);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361945" + "' for field 'sendInviteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sendInviteButton = (ImageView) view;
    view = finder.findById(source, R.id.invite_progress_bar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361946" + "' for field 'progressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.progressBar = (ProgressBar) view;
  }

  /**
   * Nulls exactly the fields inject assigns, so the holder can be injected again into another row.
   */
  public static void reset(PeopleSearchAdapter.HeaderViewHolder target) {
    target.fullNameField = null;
    target.affiliationField = null;
    target.profileView = null;
    target.sendInviteButton = null;
    target.progressBar = null;
  }
}
