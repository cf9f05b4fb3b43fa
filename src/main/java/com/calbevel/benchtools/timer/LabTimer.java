/*
 * Holds one lab timer that counts down from a set duration, or counts up from zero. Name, number,
 * time, startTime and lastTickTime are ORMLite columns, while running and step live only in
 * memory, so a loaded timer is stopped and its step defaults to counting up. After start or
 * restart, some caller must invoke step repeatedly. Each call moves time by the wall-clock
 * milliseconds since the previous tick multiplied by step, which is -1 or +1. The methods that
 * change state or time post an event on MainBus. Saving is left to callers using the DAO.
 */
package com.calbevel.benchtools.timer;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbevel.benchtools.MainBus;
import com.calbevel.benchtools.timer.event.TimerMetaChanged;
import com.calbevel.benchtools.timer.event.TimerStateChanged;
import com.calbevel.benchtools.timer.event.TimerStepped;
import com.calbevel.benchtools.timer.event.TimerTimeChanged;

import java.util.Calendar;

@DatabaseTable(tableName = "timer_timers")
public class LabTimer {
    @DatabaseField(generatedId = true) private int _id;
    @DatabaseField(canBeNull = false) private String name = "";
    @ForeignCollectionField(orderColumnName = "_id")
    public ForeignCollection<Alarm> alarms;

    @DatabaseField(canBeNull = false) private long lastTickTime;
    @DatabaseField(canBeNull = false) private long startTime = 0; // milliseconds

    @DatabaseField(canBeNull = false) private int number;
    /**
     * Not a database column, so every loaded instance starts stopped.
     */
    private boolean running = false;
    /**
     * Set to -1 while time is positive, so step counts down. Otherwise it is 1. It is not stored,
     * so after a load it stays 1 until a setter or reset recomputes it.
     */
    private int step = 1;
    @DatabaseField(canBeNull = false) private long time = 0; // milliseconds

    // used by ORMLite
    public LabTimer() {
    }

    public LabTimer(final String name, final int number) {
        this.name = name;
        this.number = number;
    }

    /**
     * While stopped, the new total also becomes the start time, so reset returns to it. While
     * running, only the current time moves.
     */
    public void addTime(long i) {
        assert i >= 0;
        setTime(this.getTime() + i);

        if (!running) {
            updateStepAndStartTime();
        }

        MainBus.bus.post(new TimerTimeChanged(this));
    }

    public boolean canReset() {
        // Example: startTime 60000 and time 45000 gives true, but a startTime of 0, as after
        // clear, always gives false.
        return (getStartTime() != 0) && (getTime() != getStartTime());
    }

    public void clear() {
        startTime = 0;
        reset();
    }

    public long getStartTime() {
        return startTime;
    }

    public FactoredTime factorTime() {
        // abs lets a countdown that has passed zero display its overrun. For example, time 3725000
        // gives 1 h, 2 min and 5 s, and time -65000 gives 0 h, 1 min and 5 s. Hours are not
        // wrapped.
        final long hour = Math.abs(time) / 1000 / 3600;
        final long minute = Math.abs(time) / 1000 / 60 % 60;
        final long second = Math.abs(time) / 1000 % 60;

        return new FactoredTime(hour, minute, second);
    }

    public String formatTime() {
        final FactoredTime factoredTime = factorTime();
        return String.format("%02d:%02d:%02d", factoredTime.hour, factoredTime.minute, factoredTime.second);
    }

    public int getID() {
        return _id;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public boolean isRunning() {
        return running;
    }

    public void reset() {
        // The step is recomputed from the restored time, so a timer reset to a positive duration
        // counts down again.
        setTime(startTime);
        updateStep();
        running = false;
        MainBus.bus.post(new TimerStateChanged(this));
    }

    public void restart() {
        // Restores time to startTime without recomputing step, so the direction is whatever the
        // last update left.
        lastTickTime = Calendar.getInstance().getTimeInMillis();
        time = startTime;
        running = true;
        MainBus.bus.post(new TimerStateChanged(this));
    }

    public void setName(final String name) {
        this.name = name;
        MainBus.bus.post(new TimerMetaChanged(this));
    }

    private void setTime(long time) {
        this.time = time;
    }

    public void setTime(final long hours, final long minutes, final long seconds) {
        // Example: 1 h, 2 min and 5 s gives 3600 + 120 + 5 = 3725 s, stored as 3725000 ms, which
        // also becomes the start time.
        final long tempTime = (hours * 60 * 60) + (60 * minutes) + seconds;
        setTime(tempTime * 1000);
        updateStepAndStartTime();
    }

    public void start() {
        lastTickTime = Calendar.getInstance().getTimeInMillis();
        running = true;
        MainBus.bus.post(new TimerStateChanged(this));
    }

    public void step() {
        // Does not check running, so callers should only tick a running timer. Example: time
        // 60000, step -1, and 1000 ms since the last tick leaves time at 59000. Step stays -1 past
        // zero, so time goes negative.
        final long now = Calendar.getInstance().getTimeInMillis();
        final long timeDelta = now - lastTickTime;
        lastTickTime = now;
        setTime(getTime() + (step * timeDelta));
        MainBus.bus.post(new TimerStepped(this));
    }

    public void stop() {
        running = false;
        MainBus.bus.post(new TimerStateChanged(this));
    }

    /**
     * While stopped, the reduced total becomes the new start time and the step is recomputed. If
     * time drops to 0 or below, the timer counts up.
     */
    public void subtractTime(long i) {
        assert i >= 0;
        setTime(getTime() - i);

        if (!running) {
            updateStepAndStartTime();
        }

        MainBus.bus.post(new TimerTimeChanged(this));
    }

    /**
     * Exactly zero counts up, so a fresh timer with no duration behaves as a stopwatch.
     */
    private void updateStep() {
        if (getTime() > 0) {
            step = -1;
        } else {
            step = 1;
        }
    }

    private void updateStepAndStartTime() {
        this.startTime = this.time;
        updateStep();
    }

    /**
     * Contains the timer duration factored out into units of H, M, and S, as used by
     * {@link LabTimer#formatTime()}.
     */
    public static class FactoredTime {
        public long hour;
        public long minute;
        public long second;

        public FactoredTime(long h, long m, long s) {
            hour = h;
            minute = m;
            second = s;
        }
    }
}
