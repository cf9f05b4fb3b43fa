/*
 * ORMLite table of user-owned chemicals; the sync uploads rows by modificationDate, and isDelete
 * marks rows waiting for deletion.
 */
package com.calbevel.benchtools.molarity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "bt_private_chemicals")
public class PrivateChemical extends Chemical {

    @DatabaseField
    public Date modificationDate;

    @DatabaseField
    public boolean isDelete;
}
