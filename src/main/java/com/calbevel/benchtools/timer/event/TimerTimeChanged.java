package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer whose time was raised or lowered.
 */
public class TimerTimeChanged {
    public LabTimer timer;

    public TimerTimeChanged(LabTimer timer) {
        this.timer = timer;
    }
}
