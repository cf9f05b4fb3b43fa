package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer that started, stopped or was reset.
 */
public class TimerStateChanged {
    public LabTimer timer;

    public TimerStateChanged(LabTimer timer) {
        this.timer = timer;
    }
}
