/*
 * Binds the five registration form views found in a layout source onto RegisterMainFragment's
 * fields, and clears them again. inject looks each id up through the ButterKnife finder in a fixed
 * order and casts it to that field's widget type. It throws IllegalStateException at the first id
 * that is not found, leaving any fields bound before it already set. reset nulls the same five
 * fields.
 */
package com.calbevel.benchtools.settings;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class RegisterMainFragment$$ViewInjector {
  /**
   * Reached through ButterKnife.inject(this, view) in onCreateView, with the inflated layout as
   * source, so every lookup searches that layout.
   */
  public static void inject(ButterKnife.Finder finder, final RegisterMainFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.privacy_policy_dialog);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362336' for field 'privacyPolicyField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.privacyPolicyField = (TextView) view;
    view = finder.findById(source, R.id.email_dialog);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362334' for field 'emailField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emailField = (EditText) view;
    view = finder.findById(source, R.id.password_dialog);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362335' for field 'passwordField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.passwordField = (EditText) view;
    view = finder.findById(source, R.id.full_name_dialog);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362333' for field 'fullNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.fullNameField = (EditText) view;
    view = finder.findById(source, R.id.bt_register_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131361853' for field 'registerButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.registerButton = (Button) view;
  }

  /**
   * Nulls exactly the five fields inject assigns, in the same order.
   */
  public static void reset(RegisterMainFragment target) {
    target.privacyPolicyField = null;
    target.emailField = null;
    target.passwordField = null;
    target.fullNameField = null;
    target.registerButton = null;
  }
}
