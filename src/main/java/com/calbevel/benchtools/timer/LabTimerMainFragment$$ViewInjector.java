/*
 * Binds the timer screen's views and click handlers to a LabTimerMainFragment. inject looks up
 * each view by resource id in the source through the finder, stores six of them in the fragment's
 * fields and attaches click listeners that forward to the fragment's onClick methods. reset nulls
 * those six fields again. The fragment reaches these methods through ButterKnife.inject in
 * onCreateView and populateViewForOrientation, and through ButterKnife.reset in onDestroyView, so
 * inject must follow inflation of a layout that holds every id used here.
 */
package com.calbevel.benchtools.timer;

import android.view.View;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

public class LabTimerMainFragment$$ViewInjector {
  /**
   * The finder hides how the source is searched (here the fragment's root View). Every lookup is
   * required: the first id not found throws, leaving fields bound earlier in this method set and
   * later ones untouched.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbevel.benchtools.timer.LabTimerMainFragment target, Object source) {
    // One local is reused for each lookup, so each cast and listener below applies to the view
    // just found.
    View view;
    view = finder.findById(source, R.id.timer_name_field);
    // A null result means the inflated layout lacks this id; throwing here fails at bind time
    // instead of leaving a null field that would fail later on first use.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362127' for field 'mTimerNameField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimerNameField = (android.widget.EditText) view;
    view = finder.findById(source, R.id.reset_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362049' for field 'mResetButton' and method 'onClickResetButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mResetButton = (android.widget.Button) view;
    // The anonymous listener captures the final target, so a click calls onClickResetButton on
    // that same fragment instance; the clicked View argument p0 is ignored.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickResetButton();
        }
      });
    view = finder.findById(source, R.id.start_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362124' for field 'mStartButton' and method 'onClickStartButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mStartButton = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickStartButton();
        }
      });
    // The three time fields are bound in the order hour, second, minute, which differs from the
    // layout's reading order; the order only matters for which missing id is reported first.
    view = finder.findById(source, R.id.timer_hour_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362128' for field 'mTimeHourField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimeHourField = (android.widget.EditText) view;
    view = finder.findById(source, R.id.timer_second_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362130' for field 'mTimeSecondField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimeSecondField = (android.widget.EditText) view;
    view = finder.findById(source, R.id.timer_minute_value);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362129' for field 'mTimeMinuteField' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTimeMinuteField = (android.widget.EditText) view;
    // The tab buttons and the plus and minus buttons only get listeners and are not stored in any
    // field, so reset has nothing of theirs to clear.
    view = finder.findById(source, R.id.all_timers_tab_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362138' for method 'onClickAllTimersButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickAllTimersButton();
        }
      });
    view = finder.findById(source, R.id.alarm_tab_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362140' for method 'onClickAlarmButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickAlarmButton();
        }
      });
    view = finder.findById(source, R.id.minus_hour_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362134' for method 'onClickMinusHourButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickMinusHourButton();
        }
      });
    view = finder.findById(source, R.id.minus_minute_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362135' for method 'onClickMinusMinuteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickMinusMinuteButton();
        }
      });
    view = finder.findById(source, R.id.minus_second_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362136' for method 'onClickMinusSecondButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickMinusSecondButton();
        }
      });
    view = finder.findById(source, R.id.plus_hour_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362131' for method 'onClickPlusHourButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickPlusHourButton();
        }
      });
    view = finder.findById(source, R.id.plus_minute_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362132' for method 'onClickPlusMinuteButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickPlusMinuteButton();
        }
      });
    view = finder.findById(source, R.id.plus_second_button);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131362133' for method 'onClickPlusSecondButton' was not found. If this view is optional add '@Optional' annotation.");
    }
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.onClickPlusSecondButton();
        }
      });
  }

  /**
   * Only the six stored fields are nulled. Listeners set by inject stay on their views and keep a
   * reference to the target until those views are dropped.
   */
  public static void reset(com.calbevel.benchtools.timer.LabTimerMainFragment target) {
    target.mTimerNameField = null;
    target.mResetButton = null;
    target.mStartButton = null;
    target.mTimeHourField = null;
    target.mTimeSecondField = null;
    target.mTimeMinuteField = null;
  }
}
