/*
 * Binds the nine view fields of LabChatEnableFragment to views found in a source through a
 * ButterKnife Finder, and clears them again. inject looks up each id in a fixed order, checks it,
 * casts it and assigns it. reset undoes the binding by setting every one of those fields back to
 * null.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

/** 
 * A class used by ButterKnife to inject views. 
 */
public class LabChatEnableFragment$$ViewInjector {
  /**
   * Each step does the same thing: find the view by id, throw IllegalStateException naming the
   * field if it is absent, then cast and assign it. Because the steps run one after another, a
   * failure at a later id leaves the fields before it already assigned. A view of the wrong class
   * fails at the cast with ClassCastException rather than with the message.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.LabChatEnableFragment target, Object source) {
    View view;
    // The first field bound is the custom RoundedImageView, so the layout must declare that class
    // under this id for the cast to succeed.
    view = finder.findById(source, com.calbevel.benchtools.R.id.user_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361899" + "' for field 'mUserView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserView = (com.lornetec.utility.RoundedImageView) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.full_name);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361895" + "' for field 'mFullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFullNameField = (android.widget.TextView) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.activate_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361900" + "' for field 'mActivateButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mActivateButton = (android.widget.Button) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.enable_chat_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361898" + "' for field 'mChatSection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mChatSection = (android.view.ViewGroup) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.empty_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361901" + "' for field 'mEmptySection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmptySection = (android.view.ViewGroup) view;
    // Unlike the other lookups, this id comes from the platform's android.R rather than the app's
    // R, so the layout must use the framework's empty id.
    view = finder.findById(source, android.R.id.empty);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "16908292" + "' for field 'mEmptyField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmptyField = (android.widget.TextView) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.empty_register_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361903" + "' for field 'mRegisterButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mRegisterButton = (android.widget.Button) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.empty_sign_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361904" + "' for field 'mSignInButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSignInButton = (android.widget.Button) view;
    view = finder.findById(source, com.calbevel.benchtools.R.id.login_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131361902" + "' for field 'mLoginSection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLoginSection = (android.view.ViewGroup) view;
  }

  /**
   * Sets every field that inject assigns back to null, so the fragment keeps no references to
   * views from a discarded layout; it should be called before the fragment's view goes away.
   */
  public static void reset(com.calbevel.benchtools.labchat.LabChatEnableFragment target) {
    target.mUserView = null;
    target.mFullNameField = null;
    target.mActivateButton = null;
    target.mChatSection = null;
    target.mEmptySection = null;
    target.mEmptyField = null;
    target.mRegisterButton = null;
    target.mSignInButton = null;
    target.mLoginSection = null;
  }
}
