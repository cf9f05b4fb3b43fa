package com.calbevel.benchtools.timer.event;

/**
 * Event carrying whether the timer dialog is showing.
 */
public class TimerDialogState {
    public boolean state;

    public TimerDialogState(boolean state) {
        this.state = state;
    }
}
