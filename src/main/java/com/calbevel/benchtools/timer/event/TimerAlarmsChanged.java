package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.LabTimer;

/**
 * Event carrying the timer whose alarms were edited.
 */
public class TimerAlarmsChanged {
    public LabTimer timer;

    public TimerAlarmsChanged(LabTimer timer) {
        this.timer = timer;
    }
}
