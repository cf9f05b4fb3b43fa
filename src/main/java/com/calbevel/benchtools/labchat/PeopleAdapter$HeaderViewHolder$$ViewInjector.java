/*
 * Binds the child views of a header row in the people list to the fields of
 * PeopleAdapter.HeaderViewHolder. inject looks up each view by id through the Butter Knife finder
 * from a given source and casts it to its field's type, and reset clears those fields again. The
 * holder's view fields are usable only after inject returns. A missing view throws
 * IllegalStateException naming the id and the field.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class PeopleAdapter$HeaderViewHolder$$ViewInjector {
  /**
   * The lookups run in a fixed order and stop at the first failure, so if the fourth view is
   * missing, the first three fields stay bound and the rest are left unchanged. A view that is
   * found but has the wrong class throws ClassCastException instead of the IllegalStateException.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.PeopleAdapter.HeaderViewHolder target, Object source) {
    // One local variable is reused for every lookup, and each field is assigned from it right
    // after that lookup's own null check.
    View view;
    view = finder.findById(source, 2131361895);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361895' for field 'fullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fullNameField = (android.widget.TextView) view;
    view = finder.findById(source, 2131361896);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361896' for field 'affiliationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.affiliationField = (android.widget.TextView) view;
    view = finder.findById(source, 2131361907);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361907' for field 'notificationView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // notificationView is kept as a plain View with no cast, so a view of any class with this id
    // is accepted.
    target.notificationView = view;
    view = finder.findById(source, 2131361909);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361909' for field 'profileView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The profile view must be a RoundedImageView from the outside utility package, or the cast
    // fails.
    target.profileView = (com.lornetec.utility.RoundedImageView) view;
    view = finder.findById(source, 2131361911);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361911' for field 'sectionInviteGroup' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionInviteGroup = (android.view.ViewGroup) view;
    view = finder.findById(source, 2131361912);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361912' for field 'acceptButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.acceptButton = (android.widget.Button) view;
    view = finder.findById(source, 2131361913);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361913' for field 'declineButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.declineButton = (android.widget.Button) view;
    view = finder.findById(source, 2131361914);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361914' for field 'blockButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.blockButton = (android.widget.Button) view;
    // informationField is looked up after the three buttons, out of its numeric id order, but each
    // lookup stands alone, so the order only decides which missing view is reported first.
    view = finder.findById(source, 2131361910);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361910' for field 'informationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.informationField = (android.widget.TextView) view;
    // The three swipe buttons are looked up as block, decline, clear, which does not follow their
    // numeric id order.
    view = finder.findById(source, 2131361984);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361984' for field 'swipeBlockButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.swipeBlockButton = (android.widget.Button) view;
    view = finder.findById(source, 2131361983);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361983' for field 'swipeDeclineButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.swipeDeclineButton = (android.widget.Button) view;
    view = finder.findById(source, 2131361985);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361985' for field 'swipeClearButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.swipeClearButton = (android.widget.Button) view;
  }

  /**
   * Nulls all twelve fields that inject sets, so the holder keeps no references to the views.
   * Calling reset twice does no harm, but the holder must be injected again before its fields are
   * read.
   */
  public static void reset(com.calbevel.benchtools.labchat.PeopleAdapter.HeaderViewHolder target) {
    target.fullNameField = null;
    target.affiliationField = null;
    target.notificationView = null;
    target.profileView = null;
    target.sectionInviteGroup = null;
    target.acceptButton = null;
    target.declineButton = null;
    target.blockButton = null;
    target.informationField = null;
    target.swipeBlockButton = null;
    target.swipeDeclineButton = null;
    target.swipeClearButton = null;
  }
}
