/*
 * Binds the eight required views of a LabChatSearchFragment layout to that fragment's fields, and
 * can unbind them again. inject must run before the fragment touches any of these fields. It looks
 * each view up by resource id through the supplied ButterKnife Finder and casts it to the field's
 * widget type. reset sets the same fields back to null so the fragment stops referring to the
 * views. Lookups run in a fixed order and stop at the first id that is not found, so fields bound
 * before that point stay set when the exception is thrown.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabChatSearchFragment$$ViewInjector {
  /**
   * A null lookup throws IllegalStateException naming both the id and the field. A view of a
   * different type instead fails at its cast with ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.LabChatSearchFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.people_search_box);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.people_search_box + "' for field 'mSearchField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSearchField = (android.widget.EditText) view;
    // This is the framework's list id rather than one from the app's R, so the layout must declare
    // the list as @android:id/list.
    view = finder.findById(source, android.R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + android.R.id.list + "' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (android.widget.ListView) view;
    view = finder.findById(source, R.id.clear_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.clear_field + "' for field 'clearView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.clearView = (android.widget.ImageView) view;
    view = finder.findById(source, R.id.empty_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.empty_field + "' for field 'emptyField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.emptyField = (android.widget.TextView) view;
    view = finder.findById(source, R.id.send_email);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.send_email + "' for field 'mSendButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSendButton = (android.widget.Button) view;
    view = finder.findById(source, R.id.send_email_section);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.send_email_section + "' for field 'sendEmailSection' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sendEmailSection = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.emails_send_box);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.emails_send_box + "' for field 'mEmailField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmailField = (android.widget.EditText) view;
    view = finder.findById(source, R.id.emails_box);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.emails_box + "' for field 'mEmailsBoxField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmailsBoxField = (android.widget.EditText) view;
  }

  /**
   * Only the eight fields are cleared; listeners and adapters that the fragment set on these views
   * are left as they are.
   */
  public static void reset(com.calbevel.benchtools.labchat.LabChatSearchFragment target) {
    target.mSearchField = null;
    target.listView = null;
    target.clearView = null;
    target.emptyField = null;
    target.mSendButton = null;
    target.sendEmailSection = null;
    target.mEmailField = null;
    target.mEmailsBoxField = null;
  }
}
