package com.calbevel.benchtools.timer.event;

import com.calbevel.benchtools.timer.TimerService;

/**
 * Event carrying the running TimerService itself, not a copy.
 */
public class TimerServiceReady {
    public TimerService timerService;

    public TimerServiceReady(TimerService timerService) {
        this.timerService = timerService;
    }
}
