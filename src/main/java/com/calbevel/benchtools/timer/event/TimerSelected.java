package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer picked for display; may be null before any pick.
 */
public class TimerSelected {
    public LabTimer timer;

    public TimerSelected(LabTimer timer) {
        this.timer = timer;
    }
}
