/*
 * One row of the timer_alarms table, linking an alarm to its owning LabTimer, with a minute offset
 * and flags for enabled and repeating; the id is assigned on insert.
 */
package com.calbevel.benchtools.timer;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "timer_alarms")
public final class Alarm {
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public LabTimer timer;

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(canBeNull = false)
    public int minuteOffset = 0;

    @DatabaseField(canBeNull = false)
    public boolean enabled = true;

    @DatabaseField(canBeNull = false)
    public boolean repeating = false;

    public Alarm() {}
}
