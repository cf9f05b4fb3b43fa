/*
 * Shows and edits one selected LabTimer. Views are bound by ButterKnife in onCreateView. The
 * fragment is registered on MainBus from onResume until onPause, and bus events drive it:
 * TimerServiceReady fills the row of timer selectors, TimerSelected chooses mTimer, and
 * TimerStepped and TimerStateChanged refresh the time fields and buttons. Button presses and
 * editor actions change mTimer, then redraw through updateTimerField and updateButtonStates.
 * onStart cancels any alarm named in the arguments and starts TimerService. mTimer stays null
 * until a TimerSelected event arrives, and most handlers dereference it.
 */
package com.calbevel.benchtools.timer;

import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.j256.ormlite.dao.Dao;
import com.lornetec.utility.Functions;
import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.ContentFragment;
import com.calbevel.benchtools.DBHelper;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerSelected;
import com.calbevel.benchtools.timer.event.TimerServiceReady;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerStepped;

import java.sql.SQLException;

public final class LabTimerMainFragment extends ContentFragment implements TextView.OnEditorActionListener {

    /**
     * These are filled by ButterKnife.inject and nulled by ButterKnife.reset in onDestroyView, so
     * they are only usable while the fragment's view exists.
     */
    @InjectView(R.id.timer_name_field) EditText mTimerNameField;
    @InjectView(R.id.reset_button) Button mResetButton;
    @InjectView(R.id.start_button) Button mStartButton;
    @InjectView(R.id.timer_hour_value) EditText mTimeHourField;
    @InjectView(R.id.timer_second_value) EditText mTimeSecondField;
    @InjectView(R.id.timer_minute_value) EditText mTimeMinuteField;

    /**
     * This is set by the first TimerServiceReady event that finds the selector group empty. It is
     * null before that, which updateButtonStates checks before counting running timers.
     */
    private TimerService mTimerService;

    /**
     * This is the timer shown and edited; it is only assigned in selectTimer.
     */
    private LabTimer mTimer;
    private Tracker tracker;
	
	/**
	 * The field is static, so one value is shared by every instance. It becomes true at the end of
	 * onResume and false in onDestroyView; onPause leaves it unchanged.
	 */
	public static boolean mResumed = false;
	
	/**
	 * The time is in milliseconds and may be negative. Changes are ignored while the timer runs. A
	 * negative value goes to subtractTime as its magnitude, so -60000 becomes subtractTime(60000).
	 * The fields are then redrawn from the timer.
	 */
	private void addTimeToTimer(int time) {
		if (!mTimer.isRunning()) {
			if (time < 0) mTimer.subtractTime(-time);
			else mTimer.addTime(time);
			updateTimerField();
		}
	}
	
	/**
	 * The alarm id defaults to 0 when the key is absent. The Alarm row is read from the database,
	 * and if it exists, its PendingIntent is cancelled with AlarmManager; a missing row cancels
	 * nothing. A SQLException prints, shows an alert and is rethrown unchecked, which ends onStart
	 * with an exception.
	 */
	private void handleArguments(Bundle args) {
		int alarmID = args.getInt("ALARM_ID_KEY", 0);
		
		// Get the AlarmManager Service
		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		try {
			Dao<Alarm, Integer> alarmDao = DBHelper.instance(getActivity()).getDao(Alarm.class);
			Alarm alarm = alarmDao.queryForId(alarmID);
			if (alarm != null) {
                PendingIntent pendingIntent = AlarmBroadcastReceiver.pendingIntentForAlarm(getActivity(), alarm);
				// AlarmManager.cancel removes any alarm whose PendingIntent matches the one built
				// here.
				am.cancel(pendingIntent);
			}
        } catch (SQLException e) {
            e.printStackTrace();
            Functions.showAlertMessage(getActivity(), R.string.error_handling_alarm);
            throw new RuntimeException(e);
		}
	}

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tracker is fetched once per fragment and used in each onResume to report a screen
        // view.
        tracker = EasyTracker.getInstance(getActivity());
    }
	
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.lt_main_fragment, container, false /* attachToRoot */);

        // Binding must come first, because the listener calls below dereference the injected
        // fields.
        ButterKnife.inject(this, view);

        // On Done the keyboard is hidden, focus cleared and the trimmed text stored as the timer's
        // name. Returning false leaves the event to default handling.
        mTimerNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Functions.hideSoftInputForView(v);
                    v.clearFocus();
					mTimer.setName(v.getText().toString().trim());
                }
                return false;
            }
        });
        // All three time fields share this fragment's onEditorAction, so finishing any one of them
        // re-reads all three.
        mTimeHourField.setOnEditorActionListener(this);
        mTimeMinuteField.setOnEditorActionListener(this);
        mTimeSecondField.setOnEditorActionListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the bound fields drops references to the destroyed view tree.
        ButterKnife.reset(this);
		mResumed = false;
    }

    /**
     * On Done, all three fields are read together and set as the timer's hours, minutes and
     * seconds. An empty field counts as zero; Long.parseLong throws NumberFormatException on
     * non-digit text.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Functions.hideSoftInputForView(v);
            v.clearFocus();
			// For example, fields "01", "30" and "" give setTime(1, 30, 0).
			mTimer.setTime(parseTimeField(mTimeHourField), 
                parseTimeField(mTimeMinuteField), 
                parseTimeField(mTimeSecondField));
        }
        return false;
    }

    /**
     * Surrounding spaces are trimmed first, so " 07 " parses as 7.
     */
    private static long parseTimeField(final EditText field) {
        final String text = field.getText().toString().trim();
        return text.length() == 0 ? 0 : Long.parseLong(text);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering pairs with the register call in onResume, so bus events reach this
        // fragment only while it is resumed.
        MainBus.bus.unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        MainBus.bus.register(this);
        // The title and icon are set on every resume because other fragments sharing the action
        // bar may have changed them.
        getActivity().getActionBar().setTitle(R.string.lab_timer);
        getActivity().getActionBar().setIcon(getResources().getDrawable(R.drawable.icon_labtimer));
        mTimerNameField.clearFocus();
        // SOFT_INPUT_ADJUST_PAN pans the window to keep the focused field visible instead of
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The screen name sent is the class's simple name, "LabTimerMainFragment".
        tracker.set(Fields.SCREEN_NAME, getClass().getSimpleName());
        tracker.send(MapBuilder.createAppView().build());
        mResumed = true;
    }

	@Override
	public void onStart() {
		super.onStart();
		
		// The arguments persist with the fragment, so the alarm lookup and cancel repeat on every
		// onStart, not only the first.
		Bundle args = getArguments();
		if (args != null) {
			handleArguments(args);
		}

		// The service is started on every onStart. This fragment only gets a reference to it
		// later, through onTimerServiceStarted.
		Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().startService(intent);
	}

    @Subscribe
    public void onTimerSelected(final TimerSelected event) {
        // Selecting a timer rebinds the whole screen to it; see selectTimer.
        selectTimer(event.timer);
    }

    @Subscribe
    public void onTimerServiceStarted(final TimerServiceReady event) {
        // One selector is inflated per timer of the service. Checking for an empty group keeps a
        // repeated TimerServiceReady from adding duplicates, but it also skips updating
        // mTimerService in that case.
        final ViewGroup selectorGroup = (ViewGroup) getView().findViewById(R.id.timer_selectors);
        if (selectorGroup.getChildCount() == 0){
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            mTimerService = event.timerService;
            for (final LabTimer timer: mTimerService.getTimers()) {
                // Inflating with a null parent drops the XML layout params, so GridLayout params
                // with a right margin of small_space are set by hand.
                final TimerSelector selector = (TimerSelector) inflater.inflate(R.layout.lt_selector, null);
                final GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                final int space = (int) getResources().getDimension(R.dimen.small_space);
                lp.setMargins(0, 0, space, 0);
                selector.setLayoutParams(lp);
                selector.setTimer(timer);
                selectorGroup.addView(selector);
            }
        }
    }

    @Subscribe
    public void onTimerStateChanged(final TimerStateChanged event) {
        // A state change of any timer refreshes the buttons, since the running-timer badge counts
        // every timer.
        updateButtonStates();
    }

    @Subscribe
    public void onTimerStepped(final TimerStepped event) {
        // Timers are compared by identity, so ticks from any other timer leave the fields alone.
        if (event.timer == mTimer) {
            updateTimerField();
        }
    }

    @OnClick(R.id.all_timers_tab_button)
	public void onClickAllTimersButton() {
		// Replacing the content frame and adding to the back stack lets Back return to this
		// screen.
		OverviewFragment overviewFragment = new OverviewFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, overviewFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

    @OnClick(R.id.alarm_tab_button)
	public void onClickAlarmButton() {
		AlarmFragment alarmFragment = new AlarmFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, alarmFragment);
		ft.addToBackStack(null);
		ft.commit();
	}

    @OnClick(R.id.minus_hour_button)
	public void onClickMinusHourButton() {
        // 3600000 ms is one hour; the other step buttons use 60000 ms for a minute and 1000 ms for
        // a second.
        addTimeToTimer(-3600000);
    }

    @OnClick(R.id.minus_minute_button)
	public void onClickMinusMinuteButton() {
        addTimeToTimer(-60000);
    }

    @OnClick(R.id.minus_second_button)
	public void onClickMinusSecondButton() {
        addTimeToTimer(-1000);
    }

    @OnClick(R.id.plus_hour_button)
	public void onClickPlusHourButton() {
        addTimeToTimer(3600000);
    }

    @OnClick(R.id.plus_minute_button)
	public void onClickPlusMinuteButton() {
        addTimeToTimer(60000);
    }

    @OnClick(R.id.plus_second_button)
	public void onClickPlusSecondButton() {
        addTimeToTimer(1000);
    }

	
	@OnClick(R.id.reset_button)
	public void onClickResetButton() {
	    // A running timer is always reset. A stopped timer is reset if canReset, otherwise
	    // cleared, which matches the Reset or Clear label chosen in updateButtonStates.
	    if (mTimer.isRunning()) mTimer.reset();
	    else {
	        if (mTimer.canReset()) mTimer.reset();
			else mTimer.clear();
    	}
        updateTimerField();
	}

	@OnClick(R.id.start_button)
	public void onClickStartButton() {
		// Stopping also cancels the notification tagged with the timer's name and has the service
		// clear the timer. Only the buttons are redrawn here; the time fields update through other
		// events.
		if (mTimer.isRunning()) {
			mTimer.stop();
            AlarmBroadcastReceiver.cancelNotificationWithTag(getActivity(), mTimer.getName());
			mTimerService.clearTimer(mTimer);
		}
		else mTimer.start();
        updateButtonStates();
	}

    /**
     * mTimer must be assigned before the two update calls, because both read it.
     */
    private void selectTimer(final LabTimer timer) {
        mTimer = timer;
        mTimerNameField.setText(timer.getName());
        updateButtonStates();
        updateTimerField();
    }

    /**
     * While running, Start reads Stop, the reset button is tinted and made unclickable, and the
     * time fields can't take focus by touch, so they can't be edited. When stopped, the plain
     * drawable returns, the reset label is Reset or Clear by canReset, and the fields become
     * editable again.
     */
    private void updateButtonStates() {
        if (mTimer.isRunning()) {
            mResetButton.setText(R.string.reset);
            mStartButton.setText(R.string.stop);
            mResetButton.setClickable(false);
			// View.setBackground exists from API 16 (JELLY_BEAN); older devices fall back to the
			// deprecated setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mResetButton.setBackground(setStateResetButton());
			} else mResetButton.setBackgroundDrawable(setStateResetButton());
            mTimeHourField.setFocusableInTouchMode(false);
            mTimeMinuteField.setFocusableInTouchMode(false);
            mTimeSecondField.setFocusableInTouchMode(false);
        } else {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				mResetButton.setBackground(getResources().getDrawable(R.drawable.reset_button_sm));
			} else mResetButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.reset_button_sm));
            if (mTimer.canReset()) {
                mResetButton.setText(R.string.reset);
                mResetButton.setClickable(true);
            } else {
                mResetButton.setText(R.string.clear);
                mResetButton.setClickable(true);
            }
            mStartButton.setText(R.string.start);
            mTimeHourField.setFocusableInTouchMode(true);
            mTimeMinuteField.setFocusableInTouchMode(true);
            mTimeSecondField.setFocusableInTouchMode(true);
        }

        // Count the running timers
        int runTimers = 0;
        // Running timers are counted over every timer the service holds. With no service yet the
        // count is 0 and the badge is hidden.
        if (mTimerService != null) for (final LabTimer timer : mTimerService.getTimers())
            if (timer.isRunning()) runTimers++;

        // Update timer badge
        final TextView timerBadge = (TextView) getView().findViewById(R.id.all_timers_badge);
        if (runTimers > 0) {
            timerBadge.setText(String.valueOf(runTimers));
            timerBadge.setVisibility(View.VISIBLE);
        } else timerBadge.setVisibility(View.INVISIBLE);

        // Update alarm badge
        final TextView alarmBadge = (TextView) getView().findViewById(R.id.alarm_badge);
        // A null alarm list counts as zero alarms, which hides the badge.
        final int numAlarms = mTimer.alarms != null ? mTimer.alarms.size() : 0;
        if (numAlarms > 0) {
            alarmBadge.setText(String.valueOf(numAlarms));
            alarmBadge.setVisibility(View.VISIBLE);
        } else alarmBadge.setVisibility(View.INVISIBLE);
    }

    private void updateTimerField() {
        // factorTime splits the timer's time into parts. A negative time turns all three fields
        // red. For example, hour 1, minute 5 and second 9 show as "01", "05" and "09"; %02d only
        // pads, so values over 99 keep all their digits.
        final LabTimer.FactoredTime ftime = mTimer.factorTime();
        final int resid = (mTimer.getTime() < 0) ? R.color.red : R.color.white;
        final int color = getResources().getColor(resid);
        mTimeHourField.setText((String.format("%02d", ftime.hour)));
        mTimeHourField.setTextColor(color);
        mTimeMinuteField.setText((String.format("%02d", ftime.minute)));
        mTimeMinuteField.setTextColor(color);
        mTimeSecondField.setText((String.format("%02d", ftime.second)));
        mTimeSecondField.setTextColor(color);
    }

    // Re-inflates the layout into the given group, re-binds the views and restores
    // the state of the current timer.
    public void populateViewForOrientation(final LayoutInflater inflater,
                                           final ViewGroup viewGroup){
        // The old children are removed, and the layout is inflated with the group as root, which
        // attaches the new tree to it directly; the fields are then rebound to the new views.
        viewGroup.removeAllViewsInLayout();
        final View subview = inflater.inflate(R.layout.lt_main_fragment, viewGroup);

        ButterKnife.inject(this, subview);

        // The new views carry no listeners, so the same editor listeners as in onCreateView are
        // attached again.
        mTimerNameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Functions.hideSoftInputForView(v);
                    v.clearFocus();
                    mTimer.setName(v.getText().toString().trim());
                }
                return false;
            }
        });
        mTimeHourField.setOnEditorActionListener(this);
        mTimeMinuteField.setOnEditorActionListener(this);
        mTimeSecondField.setOnEditorActionListener(this);

        // Button states, time and name are restored from mTimer, so a timer must already be
        // selected.
        updateButtonStates();
        updateTimerField();
        mTimerNameField.setText(mTimer.getName());

        Intent intent = new Intent(getActivity(), TimerService.class);
        getActivity().startService(intent);
    }

    /**
     * The fragment's own root view is rebuilt in place with the layout for the new configuration.
     */
    @Override public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

	/**
	 * This returns a reset-button drawable with the given ARGB colour filter applied over its own
	 * pixels (SRC_ATOP), used as the look of the reset button while the timer runs.
	 */
	@SuppressWarnings("deprecation")
	private Drawable setStateResetButton() {
		final Drawable d = getResources().getDrawable(R.drawable.reset_button_sm);
		d.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
        return d;
    }
}
