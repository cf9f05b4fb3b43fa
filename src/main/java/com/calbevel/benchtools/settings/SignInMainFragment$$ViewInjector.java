/*
 * Binds the seventeen view fields of SignInMainFragment to views found by id, and clears them
 * again. inject looks up each id in source through the ButterKnife.Finder, in a fixed order. It
 * casts each result to the field's declared type and assigns it. The first lookup that returns
 * null throws IllegalStateException naming the id and the field, and the fields bound before it
 * stay set. reset sets the same seventeen fields back to null, so the fragment keeps no references
 * to those views.
 */
package com.calbevel.benchtools.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lornetec.utility.RoundedImageView;
import com.calbevel.benchtools.AutoImageButton;
import com.calbevel.benchtools.R;

/**
 * ButterKnife.inject(this, view) in SignInMainFragment.onCreateView resolves to this class by
 * name. Its field assignments need the fields to be non-private and in the same package.
 */
public class SignInMainFragment$$ViewInjector {
  /**
   * source is the object the Finder searches, here the root view inflated from settings_signin.
   * Every id below must be present in that layout. A missing one stops binding at that point with
   * an IllegalStateException rather than leaving a null field for later code to hit.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.settings.SignInMainFragment target, Object source) {
    // One local is reused for every lookup; each value is checked and assigned before the next
    // findById overwrites it.
    View view;
    view = finder.findById(source, R.id.bt_login_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.bt_login_button + "' for field 'mLoginButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Only absence is checked. If the id belongs to a view of another type, this cast throws
    // ClassCastException instead.
    target.mLoginButton = (Button) (view);
    view = finder.findById(source, R.id.password_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.password_field + "' for field 'mPasswordField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPasswordField = (EditText) (view);
    view = finder.findById(source, R.id.username_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.username_field + "' for field 'mUsernameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUsernameField = (EditText) (view);
    view = finder.findById(source, R.id.start_sync_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.start_sync_button + "' for field 'mStartSyncButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartSyncButton = (Button) (view);
    view = finder.findById(source, R.id.section_sync);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.section_sync + "' for field 'mSyncSectionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The three sections and mSocialLoginSection are typed as ViewGroup, so any container class in
    // the layout passes the cast.
    target.mSyncSectionView = (ViewGroup) (view);
    view = finder.findById(source, R.id.section_user);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.section_user + "' for field 'mSectionUser' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSectionUser = (ViewGroup) (view);
    view = finder.findById(source, R.id.section_logout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.section_logout + "' for field 'mSectionLogOut' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSectionLogOut = (ViewGroup) (view);
    view = finder.findById(source, R.id.user_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_image + "' for field 'mUserImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // RoundedImageView and the three AutoImageButton fields are custom view classes. The layout
    // must declare exactly these classes, or a subclass, at their ids.
    target.mUserImageView = (RoundedImageView) (view);
    view = finder.findById(source, R.id.user_fullname);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_fullname + "' for field 'mFullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFullNameField = (TextView) (view);
    view = finder.findById(source, R.id.user_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_email + "' for field 'mEmailField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmailField = (TextView) (view);
    // The id is used exactly as spelled in R, with three s's. The layout's id must match that
    // spelling.
    view = finder.findById(source, R.id.backup_messsage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.backup_messsage + "' for field 'mBackupField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mBackupField = (TextView) (view);
    view = finder.findById(source, R.id.bt_edit_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.bt_edit_button + "' for field 'mEditButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEditButton = (Button) (view);
    view = finder.findById(source, R.id.user_affiliation);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.user_affiliation + "' for field 'mAffiliationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAffiliationField = (TextView) (view);
    view = finder.findById(source, R.id.google_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.google_button + "' for field 'mGoogleButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGoogleButton = (AutoImageButton) (view);
    view = finder.findById(source, R.id.social_login);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.social_login + "' for field 'mSocialLoginSection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSocialLoginSection = (ViewGroup) (view);
    view = finder.findById(source, R.id.twitter_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.twitter_button + "' for field 'mTwitterButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTwitterButton = (AutoImageButton) (view);
    view = finder.findById(source, R.id.facebook_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.facebook_button + "' for field 'mFacebookButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFacebookButton = (AutoImageButton) (view);
  }

  /**
   * This clears exactly the fields that inject sets, in the same order. Any field added to inject
   * needs a matching line here, or the fragment keeps that view after it is reset.
   */
  public static void reset(com.calbevel.benchtools.settings.SignInMainFragment target) {
    target.mLoginButton = null;
    target.mPasswordField = null;
    target.mUsernameField = null;
    target.mStartSyncButton = null;
    target.mSyncSectionView = null;
    target.mSectionUser = null;
    target.mSectionLogOut = null;
    target.mUserImageView = null;
    target.mFullNameField = null;
    target.mEmailField = null;
    target.mBackupField = null;
    target.mEditButton = null;
    target.mAffiliationField = null;
    target.mGoogleButton = null;
    target.mSocialLoginSection = null;
    target.mTwitterButton = null;
    target.mFacebookButton = null;
  }
}
