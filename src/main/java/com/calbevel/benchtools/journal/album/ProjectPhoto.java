/*
 * ORMLite row linking one PhotoRecord to a project and an experiment by name. foreignAutoRefresh
 * loads the photo's fields, which PhotoDBHelper reads as photo.amazonPath and photo_id.
 */
package com.calbevel.benchtools.journal.album;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "photo_experiments")
public class ProjectPhoto {

    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    public PhotoRecord photo;

    @DatabaseField
    public String projectName = "";

    @DatabaseField
    public String experimentName = "";

    @DatabaseField
    public Date createDate;


}
