/*
 * ORMLite row for the cc_counters table: a named count tied to a ColonyCounterExperiment, whose
 * row is loaded automatically when the counter is read.
 */
package com.calbevel.benchtools.colony;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cc_counters")
public final class ColonyCounter {
	@DatabaseField(generatedId = true) 
	public int _id;
	
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
	public ColonyCounterExperiment experiment;
	
	@DatabaseField
	public int count = 0;
	
	@DatabaseField
	public String name = "";
	
	public ColonyCounter() {}


}
