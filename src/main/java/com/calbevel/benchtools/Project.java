/*
 * ORMLite entity for the bt_projects table: a named project with a save date and a scratch flag,
 * whose growth-curves, lab-counter, protocol and colony-counter experiments are reached through
 * foreign collections.
 */
package com.calbevel.benchtools;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.calbevel.benchtools.colony.ColonyCounterExperiment;
import com.calbevel.benchtools.growthcurves.GrowthCurvesExperiment;
import com.calbevel.benchtools.labcounter.LabCounterExperiment;
import com.calbevel.benchtools.protocols.ProtocolsExperiments;

import java.util.Date;

@DatabaseTable(tableName = "bt_projects")
public class Project
{
    /**
     * The id is generated by the database on insert, so it stays 0 on a project that has not yet
     * been saved.
     */
    @DatabaseField(generatedId = true) public int _id;
    @DatabaseField(canBeNull = false) public String name = "";
    /**
     * Scratch projects are left out of the experiment picker dialog.
     */
    @DatabaseField(columnName = "is_scratch_project") public boolean isScratchProject = false;
    @DatabaseField(canBeNull = false) public Date saveDate = new Date();
    /**
     * These collections are filled by ORMLite when a project is read through its DAO, and stay
     * null on a Project created with new.
     */
    @ForeignCollectionField public ForeignCollection<GrowthCurvesExperiment> gcExperiments;
    @ForeignCollectionField public ForeignCollection<LabCounterExperiment> lcExperiments;
    @ForeignCollectionField public ForeignCollection<ProtocolsExperiments> prExperiments;
    @ForeignCollectionField public ForeignCollection<ColonyCounterExperiment> ccExperiments;

}
