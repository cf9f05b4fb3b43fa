/*
 * Binds the three required views of a LabChatSettingsFragment layout, two buttons and a list, to
 * that fragment's fields through the given ButterKnife Finder. The lookup throws
 * IllegalStateException at the first id that is not found. reset sets the same three fields back
 * to null.
 */
package com.calbevel.benchtools.labchat;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabChatSettingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.labchat.LabChatSettingsFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.disable_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.disable_button + "' for field 'disableButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.disableButton = (android.widget.Button) view;
    view = finder.findById(source, R.id.clear_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.clear_button + "' for field 'clearButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.clearButton = (android.widget.Button) view;
    // Uses the app's own R.id.listView, not the framework list id used by the search screen's
    // injector.
    view = finder.findById(source, R.id.listView);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + R.id.listView + "' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (android.widget.ListView) view;
  }

  public static void reset(com.calbevel.benchtools.labchat.LabChatSettingsFragment target) {
    target.disableButton = null;
    target.clearButton = null;
    target.listView = null;
  }
}
