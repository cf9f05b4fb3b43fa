/*
 * ORMLite row for the sync_logs table, holding a generated id, a message, and a sync date that
 * defaults to the moment the object is built.
 */
package com.calbevel.benchtools.api.sync;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "sync_logs")
public class SyncLog {
  @DatabaseField(generatedId = true)
  public int _id;

  @DatabaseField(columnName = "sync_date")
  public Date syncDate = new Date();

  @DatabaseField
  public String message;

  /**
   * ORMLite needs a no-argument constructor; this one delegates to the other constructor with an
   * empty message.
   */
  public SyncLog() {
    this("");
  }

  public Date getSyncDate() {
    return syncDate;
  }

  public SyncLog(String message) {
    this.message = message;
  }
}
