/*
 * Builds one list row per timer held by the service, showing its number, name and formatted time,
 * with reset and start/stop buttons that act on the timer directly. Each bound row is recorded in
 * a map keyed by timer ID, so updateViewForTimer can later refresh just the time text and button
 * states of one timer without rebinding the whole list. getView records the row and then calls
 * updateViewForTimer itself, so a freshly bound row and a refreshed row are drawn the same way.
 */
package com.calbevel.benchtools.timer;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbevel.benchtools.R;

/**
 * Adapter class for list of timers
 */
public final class TimerListAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Maps a timer ID to the row view last bound to that timer; getView drops any older entry for
     * a view before adding it, so a view sits under at most one ID.
     */
    private final SparseArray<View> mTimerViewMap = new SparseArray<View>();
    private TimerService mTimerService;

    public TimerListAdapter(Context context, TimerService timerService) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mTimerService = timerService;
    }

    @Override
    public int getCount() {
        // With no service yet, the list is empty rather than failing.
        return mTimerService != null ? mTimerService.getTimers().size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuse the recycled view for the Timer
        // if there is none, create one
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lt_list_item, null);
        }

        final LabTimer timer = mTimerService.getTimers().get(position);

        TextView timerNumber = ButterKnife.findById(convertView, R.id.timer_number);
        // The number is shown one higher, so a timer with number 0 displays as 1.
        timerNumber.setText(String.valueOf(timer.getNumber() + 1));
        // Identity comparison: only the exact timer object the service holds as selected gets the
        // selected look.
        timerNumber.setSelected(timer == mTimerService.getSelectedTimer());

        // Get Timer name
        TextView timerName = ButterKnife.findById(convertView, R.id.timer_name);
        timerName.setText(timer.getName());

        // Get Timer value
        TextView timerValue = ButterKnife.findById(convertView, R.id.timer_value);
        timerValue.setText(timer.formatTime());

        // Reset button for Timers
        final Button resetButton = ButterKnife.findById(convertView, R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Running or resettable timers are reset; any other timer is cleared instead,
                // matching the Reset or Clear label that updateViewForTimer chooses.
                if (timer.isRunning()) {
                    timer.reset();
                } else if (timer.canReset()) {
                    timer.reset();
                } else {
                    timer.clear();
                }

                // After either action, any notification tagged with this timer's name is
                // cancelled.
                AlarmBroadcastReceiver.cancelNotificationWithTag(mContext, timer.getName());
            }
        });

        // Start / stop button for Timers
        final Button restartButton = ButterKnife.findById(convertView, R.id.start_button);
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Toggles the timer: stop it when running, otherwise start it.
                if (timer.isRunning()) {
                    timer.stop();
                    AlarmBroadcastReceiver.cancelNotificationWithTag(mContext, timer.getName());
                } else {
                    timer.start();
                }

                AlarmBroadcastReceiver.cancelNotificationWithTag(mContext, timer.getName());
            }
        });

        // Update view
        int staleIndex = mTimerViewMap.indexOfValue(convertView);
        if (staleIndex >= 0) {
            mTimerViewMap.removeAt(staleIndex);
        }
        mTimerViewMap.put(timer.getID(), convertView);
        updateViewForTimer(timer);

        return convertView;
    }

    /**
     * Does nothing when no row is registered for the timer's ID, for example after its view was
     * reused for another timer.
     */
    public void updateViewForTimer(LabTimer timer) {
        View controlView = mTimerViewMap.get(timer.getID());

        if (controlView != null) {
            // Timer
            TextView timerValue = (TextView) controlView.findViewById(R.id.timer_value);
            timerValue.setText(timer.formatTime());

            // Button reset
            final Button resetButton = (Button) controlView.findViewById(R.id.reset_button);
            final Button startButton = (Button) controlView.findViewById(R.id.start_button);
            // While running, reset is unclickable and drawn dimmed; once stopped it is clickable
            // again with the normal background and reads Reset or Clear depending on canReset.
            if (timer.isRunning()) {
                resetButton.setClickable(false);
                // setBackground exists from API 16; older versions need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    resetButton.setBackground(setStateResetButton());
                } else {
                    resetButton.setBackgroundDrawable(setStateResetButton());
                }
                resetButton.setText(R.string.reset);
                startButton.setText(R.string.stop);
            } else {
                resetButton.setClickable(true);
                if (Build.VERSION.SDK_INT >= 16) {
                    resetButton.setBackground(mContext.getResources().getDrawable(
                                    R.drawable.reset_button_sm)
                    );
                } else {
                    resetButton.setBackgroundDrawable(mContext.getResources().getDrawable(
                                    R.drawable.reset_button_sm)
                    );
                }
                if (timer.canReset()) {
                    resetButton.setText(R.string.reset);
                } else {
                    resetButton.setText(R.string.clear);
                }
                startButton.setText(R.string.start);
            }
        }
    }

    /**
     * Reset button background for the disabled state
     *
     * @return reset button drawable with a color filter
     */
    private Drawable setStateResetButton() {
        // mutate gives this drawable its own state, so the translucent white tint below does not
        // spread to other buttons using the same resource.
        Drawable buttonReset = mContext.getResources().getDrawable(R.drawable.reset_button_sm).mutate();
        buttonReset.setColorFilter(0x88FFFFFF, PorterDuff.Mode.SRC_ATOP);
        return buttonReset;
    }
}
