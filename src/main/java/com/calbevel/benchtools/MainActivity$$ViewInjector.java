/*
 * Looks up each view MainActivity needs by resource id and stores it in the matching
 * package-private field, failing at once when a required view is absent. inject must run after the
 * activity's layout is in place, because every lookup goes through the supplied finder against
 * source. reset clears the same fields again. The section_open_login view is the one entry that
 * also gets a click handler, and that handler forwards taps to the activity's sectionOpenLogin
 * method.
 */
package com.calbevel.benchtools;

import android.view.View;

import butterknife.ButterKnife;

public class MainActivity$$ViewInjector {
  /**
   * Each id is fetched, null-checked and cast in turn. A missing view throws IllegalStateException
   * naming the id and the field, and fields bound before it stay set while later ones are never
   * touched. A view of the wrong class fails at its cast with ClassCastException instead. The
   * single local view variable is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.drawer_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.drawer_layout + "' for field 'mDrawerLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDrawerLayout = (android.support.v4.widget.DrawerLayout) view;
    view = finder.findById(source, R.id.left_drawer_r);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.left_drawer_r + "' for field 'mDrawerLinear' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDrawerLinear = (android.widget.RelativeLayout) view;
    view = finder.findById(source, R.id.left_drawer);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.left_drawer + "' for field 'mDrawerScroll' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mDrawerScroll = (android.widget.ScrollView) view;
    view = finder.findById(source, R.id.login);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.login + "' for field 'mAccountTextView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mAccountTextView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.navigation_list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.navigation_list + "' for field 'mNavigationList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNavigationList = (android.widget.ListView) view;
    view = finder.findById(source, R.id.settings_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.settings_button + "' for field 'mSettingsButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSettingsButton = (android.widget.Button) view;
    view = finder.findById(source, R.id.sign_in);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.sign_in + "' for field 'mSignInField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSignInField = (android.widget.TextView) view;
    view = finder.findById(source, R.id.email_login);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.email_login + "' for field 'mEmailField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mEmailField = (android.widget.TextView) view;
    view = finder.findById(source, R.id.hide_login);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.hide_login + "' for field 'mHideLoginField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mHideLoginField = (android.widget.TextView) view;
    view = finder.findById(source, R.id.section_open_login);
    if (view == null) {
      // The message names both the field and the method because this view also receives the click
      // binding below.
      throw new IllegalStateException("Required view with id '" + R.id.section_open_login + "' for field 'sectionOpenLogin' and method 'sectionOpenLogin' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionOpenLogin = (android.view.ViewGroup) view;
    // The anonymous listener keeps the final target and calls target.sectionOpenLogin() on every
    // tap, ignoring which view was clicked; in MainActivity that call expands or collapses the
    // account details in the drawer.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.sectionOpenLogin();
        }
      }
    );
    view = finder.findById(source, R.id.section_account);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.section_account + "' for field 'sectionLogin' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.sectionLogin = (android.view.ViewGroup) view;
    view = finder.findById(source, R.id.utilities_menu);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.utilities_menu + "' for field 'expandableMenu' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The cast requires the layout to declare this view as the app's UtilitiesMenu class, because
    // MainActivity calls that class's menu methods and fields directly.
    target.expandableMenu = (com.calbevel.benchtools.UtilitiesMenu) view;
    view = finder.findById(source, R.id.notification_field);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.notification_field + "' for field 'notificationField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.notificationField = (android.view.View) view;
    view = finder.findById(source, R.id.journal_item_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.journal_item_label + "' for field 'journalView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.journalView = (android.widget.TextView) view;
    view = finder.findById(source, R.id.chat_item_label);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.chat_item_label + "' for field 'chatView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.chatView = (android.widget.TextView) view;
  }
  /**
   * Nulls every bound field so the activity no longer holds its views; the click listener attached
   * during inject stays on the view itself.
   */
  public static void reset(MainActivity target) {
    target.mDrawerLayout = null;
    target.mDrawerLinear = null;
    target.mDrawerScroll = null;
    target.mAccountTextView = null;
    target.mNavigationList = null;
    target.mSettingsButton = null;
    target.mSignInField = null;
    target.mEmailField = null;
    target.mHideLoginField = null;
    target.sectionOpenLogin = null;
    target.sectionLogin = null;
    target.expandableMenu = null;
    target.notificationField = null;
    target.journalView = null;
    target.chatView = null;
  }
}
