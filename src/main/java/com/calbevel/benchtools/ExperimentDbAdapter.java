/*
 * Manages a separate SQLite database, ExperimentData, with one Experiments table, through the
 * plain Android SQLiteOpenHelper API instead of ORMLite. Callers construct the adapter, call
 * open() before any other method, and close() when done. Rows are written and read as strings, and
 * the search methods return distinct cursors already moved to their first row. Raising the version
 * drops the table and recreates it empty.
 */
package com.calbevel.benchtools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ExperimentDbAdapter {

   public static final String KEY_ROWID = "_id";

   public static final String PROJECT_ID = "projectID";

   public static final String DATE_CREATE = "dateCreate";

   public static final String DESCRIPTION = "description";

   public static final String EXPERIMENT_ID = "experimentID";

   public static final String TYPE_EXPERIMENT = "typeExperiment";

   public static final String SAMPLECOUNT = "sampleCount";

   public static final String EXPERIMENT_NAME  = "experimentName";

   private static final String TAG = "ExperimentDbAdapter";
   /**
    * Both fields stay null until open() runs, so calling another method first throws a
    * NullPointerException.
    */
   private DatabaseHelper mDbExperimentHelper;
   private SQLiteDatabase mDbExperiment;

   /**
    * Apart from _id, the columns have no declared type, so SQLite stores each value as given.
    * Every value written here is a string.
    */
   private static final String DATABASE_CREATE =
           "CREATE TABLE if not exists Experiments (_id integer PRIMARY KEY autoincrement,"
                   + "projectID,dateCreate,description,experimentID,typeExperiment,sampleCount,experimentName);";

   private static final String DATABASE_NAME = "ExperimentData";
   private static final String SQLITE_TABLE = "Experiments";

   /**
    * Any increase sends existing databases through onUpgrade, which deletes all rows.
    */
   private static final int DATABASE_VERSION = 1;

   private final Context mCtx;


   private static class DatabaseHelper extends SQLiteOpenHelper {

      DatabaseHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }


      @Override
      public void onCreate(SQLiteDatabase db) {
         Log.w(TAG, DATABASE_CREATE);
         db.execSQL(DATABASE_CREATE);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                 + newVersion + ", which will destroy all old data");
         // Drops the whole table, so stored data does not survive any version change.
         db.execSQL("DROP TABLE IF EXISTS Experiments");
         onCreate(db);
      }

   }

   /**
    * Only stores the context; no database is touched until open().
    */
   public ExperimentDbAdapter(Context ctx) {
      this.mCtx = ctx;
   }


   /**
    * Builds a new helper on every call. The first getWritableDatabase on a device creates the file
    * and runs onCreate. It returns this, so a call can be chained as new
    * ExperimentDbAdapter(ctx).open().
    */
   public ExperimentDbAdapter open() throws SQLException {
      mDbExperimentHelper = new DatabaseHelper(mCtx);
      mDbExperiment = mDbExperimentHelper.getWritableDatabase();
      return this;
   }


   /**
    * Closes the helper's database, but mDbExperiment keeps its reference, so the adapter must be
    * opened again before reuse.
    */
   public void close() {
      if (mDbExperimentHelper != null) {
         mDbExperimentHelper.close();
      }
   }


   /**
    * Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
    */
   public long createExperiment(String project_id, String experimentName, String dateCreate, String description,
                                String experiment_id, String type_experiment, String sampleCount) {
      ContentValues initialValues = new ContentValues();
      initialValues.put(PROJECT_ID, project_id);
      initialValues.put(EXPERIMENT_NAME, experimentName);
      initialValues.put(DATE_CREATE, dateCreate);
      initialValues.put(DESCRIPTION, description);
      initialValues.put(EXPERIMENT_ID, experiment_id);
      initialValues.put(TYPE_EXPERIMENT, type_experiment);
      initialValues.put(SAMPLECOUNT, sampleCount);

      return mDbExperiment.insert(SQLITE_TABLE, null, initialValues);
   }


   public boolean deleteAllItems() {

      int doneDelete = 0;
      // A null where clause deletes every row, so this returns false only when the table was
      // already empty.
      doneDelete = mDbExperiment.delete(SQLITE_TABLE, null , null);
      return doneDelete > 0;

   }


   /**
    * The first argument is matched against projectID, not against any concentration column, and
    * typeExperiment is fixed to 'lc'. A null argument turns into the text "null" through
    * String.valueOf, and that text is then matched literally.
    */
   public Cursor searchExperimentSampleLC(String concentration, String experimentName, String sample_count) throws SQLException {


      Cursor mCursor = mDbExperiment.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
              PROJECT_ID, EXPERIMENT_NAME, DATE_CREATE, DESCRIPTION, EXPERIMENT_ID, TYPE_EXPERIMENT, SAMPLECOUNT},
              "projectID=?" + " AND " + "typeExperiment=" + "'lc'" +  " AND " +
                      "experimentName=?" + " AND " +  "sampleCount=?",
              new String[] {String.valueOf(concentration), String.valueOf(experimentName), String.valueOf(sample_count)},
              null, null, null, null);
      if (mCursor != null) {
         // The cursor is returned at its first row. With no matches moveToFirst returns false and
         // the cursor is empty, so callers must check getCount before reading.
         mCursor.moveToFirst();

      }

      return mCursor;
   }

   public Cursor searchExperiment(String concentration) throws SQLException {


      Cursor mCursor = mDbExperiment.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
                      PROJECT_ID, EXPERIMENT_NAME, DATE_CREATE, DESCRIPTION, EXPERIMENT_ID, TYPE_EXPERIMENT, SAMPLECOUNT},
              "projectID=?",
              new String[] {String.valueOf(concentration)}, null, null, null, null);
      if (mCursor != null) {
         mCursor.moveToFirst();

      }

      return mCursor;
   }

   public Cursor searchExperimentSort(String concentration) throws SQLException {


      Cursor mCursor = mDbExperiment.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
                      PROJECT_ID, EXPERIMENT_NAME, DATE_CREATE, DESCRIPTION, EXPERIMENT_ID, TYPE_EXPERIMENT, SAMPLECOUNT},
              "projectID=?",
              new String[] {String.valueOf(concentration)}, EXPERIMENT_NAME, null, EXPERIMENT_NAME, null);
      if (mCursor != null) {
         mCursor.moveToFirst();

      }

      return mCursor;
   }

   public Cursor searchExperimentLC(String concentration) throws SQLException {


      Cursor mCursor = mDbExperiment.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
              PROJECT_ID, EXPERIMENT_NAME, DATE_CREATE, DESCRIPTION, EXPERIMENT_ID, TYPE_EXPERIMENT, SAMPLECOUNT},
              "projectID=?" + " AND " + "typeExperiment=" + "'lc'",
              new String[] {String.valueOf(concentration)}, null, null, null, null);
      if (mCursor != null) {
         mCursor.moveToFirst();

      }

      return mCursor;
   }

   public Cursor searchExperimentGC(String concentration, String nameExperiment) throws SQLException {


      Cursor mCursor = mDbExperiment.query(true, SQLITE_TABLE, new String[] {KEY_ROWID,
                      PROJECT_ID, EXPERIMENT_NAME, DATE_CREATE, DESCRIPTION, EXPERIMENT_ID, TYPE_EXPERIMENT, SAMPLECOUNT},
              "projectID=?" + " AND " + "typeExperiment=" + "'gc'" + " AND " +
                      "experimentName=?",
              new String[] {String.valueOf(concentration), String.valueOf(nameExperiment)},
              null, null, null, null);
      if (mCursor != null) {
         mCursor.moveToFirst();

      }

      return mCursor;
   }

   public long deleteExperiment(long rowId) {

      // rowId is appended as a number. The result is the count of rows deleted, 0 or 1 because _id
      // is the primary key.
      return mDbExperiment.delete(SQLITE_TABLE, KEY_ROWID + "=" + rowId, null);
   }

   /**
    * Overwrites every column of the row, so a null argument clears that column instead of leaving
    * it unchanged.
    */
   public long updateExperiment(long rowId, String project_id, String experimentName, String dateCreate, String description,
                                String experiment_id, String type_experiment, String sampleCount) {
      ContentValues args = new ContentValues();
      args.put(PROJECT_ID, project_id);
      args.put(EXPERIMENT_NAME, experimentName);
      args.put(DATE_CREATE, dateCreate);
      args.put(DESCRIPTION, description);
      args.put(EXPERIMENT_ID, experiment_id);
      args.put(TYPE_EXPERIMENT, type_experiment);
      args.put(SAMPLECOUNT, sampleCount);

      // The id is quoted, but SQLite converts the text to a number when comparing it with the
      // integer key column, so row 5 still matches. The result is the number of rows updated.
      return mDbExperiment.update(SQLITE_TABLE, args, KEY_ROWID + "="  + "'" + rowId + "'", null);
   }
}
