/*
 * Finds the cancel-alarms button in the source view, stores it in the dialog's cancelAlarms field
 * and routes its clicks to setCancelAlarms; reset later drops that reference.
 */
package com.calbevel.benchtools.timer;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class TimerDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.timer.TimerDialog target, Object source) {
    View view;
    view = finder.findById(source, R.id.cancel_alarms);
    // A layout without this view fails here, when views are injected, instead of as a null access
    // later.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362144' for field 'cancelAlarms' and method 'setCancelAlarms' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.cancelAlarms = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0) {
          target.setCancelAlarms();
        }
      });
  }

  public static void reset(TimerDialog target) {
    target.cancelAlarms = null;
  }
}
