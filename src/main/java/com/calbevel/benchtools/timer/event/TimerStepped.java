package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer that advanced by one tick.
 */
public class TimerStepped {
    public LabTimer timer;

    public TimerStepped(LabTimer timer) {
        this.timer = timer;
    }
}
