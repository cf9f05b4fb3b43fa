/*
 * Maps a typed notification, tied to one person, to the ORMLite "notification" table that
 * clearTableHistory empties.
 */
package com.calbevel.benchtools.labchat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notification")
public class Notification{

    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public PeopleRecord people;
    @DatabaseField
    public String type;
}
