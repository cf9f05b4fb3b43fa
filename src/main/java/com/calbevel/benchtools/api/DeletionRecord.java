/*
 * Maps the ORMLite table deletion_records, whose only column, record_id, holds recordID.
 */
package com.calbevel.benchtools.api;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "deletion_records")
public class DeletionRecord {
    @DatabaseField(columnName = "record_id")
    public String recordID;
}
