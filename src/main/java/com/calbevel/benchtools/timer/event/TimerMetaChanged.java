package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer that was renamed.
 */
public class TimerMetaChanged {
    public LabTimer timer;

    public TimerMetaChanged(LabTimer timer) {
        this.timer = timer;
    }
}
