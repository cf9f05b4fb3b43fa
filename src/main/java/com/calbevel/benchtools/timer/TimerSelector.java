/*
 * Shows one timer as a button labelled with its number, posts a TimerSelected event when tapped,
 * and shows the timer's formatted time only while it runs. It listens on the shared bus only while
 * attached to a window. It marks itself selected when a TimerSelected event names its own timer,
 * and it refreshes the time field on step or state events for that timer. setTimer must come after
 * inflation, since the child views are looked up in onFinishInflate.
 */
package com.calbevel.benchtools.timer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.R;
import com.calbevel.benchtools.timer.event.TimerSelected;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerStepped;

/**
 * Selector button showing a timer's number and its running time
 */
public final class TimerSelector extends FrameLayout {
    private Button mSelectorButton;
    private TextView mTimerValueField;
    private LabTimer mTimer;

    public TimerSelector(Context context) {
        super(context);
    }

    public TimerSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps a removed view from receiving
        // bus events.
        MainBus.bus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MainBus.bus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelectorButton = (Button) findViewById(R.id.timer_button);
        mTimerValueField = (TextView) findViewById(R.id.timer_value);
    }

    @Subscribe
    public void onTimerStateChanged(TimerStateChanged event) {
        // Events for other timers are ignored; the match is by object identity.
        if (event.timer == mTimer) {
            updateTimeField();
        }
    }

    @Subscribe
    public void onTimerStepped(TimerStepped event) {
        if (event.timer == mTimer) {
            updateTimeField();
        }
    }

    @Subscribe
    public void onTimerSelected(TimerSelected event) {
        mSelectorButton.setSelected(event.timer == mTimer);
    }

    public void setTimer(LabTimer timer) {
        mTimer = timer;
        // The number is shown one higher, so number 0 reads as 1.
        mSelectorButton.setText(String.valueOf(mTimer.getNumber() + 1));
        mSelectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MainBus.bus.post(new TimerSelected(mTimer));
            }
        });

        // Hidden first; updateTimeField then shows it if the timer is already running.
        mTimerValueField.setVisibility(INVISIBLE);
        updateTimeField();
    }

    private void updateTimeField() {
        if (mTimer.isRunning()) {
            mTimerValueField.setVisibility(VISIBLE);
            mTimerValueField.setText(mTimer.formatTime());
        } else {
            mTimerValueField.setVisibility(INVISIBLE);
        }
    }
}
