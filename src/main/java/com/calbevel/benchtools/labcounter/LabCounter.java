/*
 * ORMLite entity for table lc_counters: a named count that belongs to one LabCounterExperiment.
 * decrement stops at zero, so 0 stays 0 and 3 becomes 2. increment adds one with no upper bound.
 */
package com.calbevel.benchtools.labcounter;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "lc_counters")
public final class LabCounter {
    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField
    public int count = 0;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public LabCounterExperiment experiment;

    @DatabaseField
    public String name = "";

    public void decrement() {
        this.count = Math.max(count - 1, 0);
    }

    public void increment() {
        this.count++;
    }

}
