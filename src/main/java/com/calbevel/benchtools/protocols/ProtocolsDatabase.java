/*
 * Keeps the app's protocol data in one SQLite file behind a single shared instance: locally edited
 * protocols, copies of global protocols, running protocol instances with their reports and
 * per-step changes, a recent list, pending deletions and timers. getInstance builds the helper and
 * opens the writable database once, and every method then runs SQL directly on that handle. Read
 * methods return a Cursor already moved to its first row, and the caller must close it. Writes to
 * local and running rows stamp last_mod with Protocol.getLondonTime, and local writes also copy
 * that stamp into the stored protocol JSON.
 */
package com.calbevel.benchtools.protocols;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public class ProtocolsDatabase
{
    /**
     * Unit labels picked by position; the non-blank entries are volume and mass units, with the
     * micro sign written as a Unicode escape.
     */
    public static final String[] units = {
            "" ,
            "\u00B5l",
            "ml",
            "L",
            "\u00B5g",
            "mg",
            "g",
            "kg",
            "ng",
    };
    /**
     * Process-wide instance shared by every caller of getInstance.
     */
    private static ProtocolsDatabase localDatabaseInstance;
    /**
     * Opened once in the constructor and used by every query and write below; nothing in this
     * class closes it.
     */
    SQLiteDatabase database;
    /**
     * Creates the seven tables on first open and adds columns to recent when an older file is
     * upgraded.
     */
    public class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * global's _id has no declared type and running's _id has no AUTOINCREMENT, so ids in
         * those tables come from the caller. changes has no key at all, so the same process and
         * step can appear more than once unless addOrUpdateChanges is used.
         */
        public static final String
                DATABASE_NAME = "protocols.db",

        CREATE_PROTOCOLS_LOCAL_TABLE = " CREATE TABLE local (_id INTEGER primary key AUTOINCREMENT, json text, version integer, last_mod text);",
        CREATE_PROTOCOLS_GLOBAL_TABLE = " CREATE TABLE global (_id primary key, json text, version integer, last_mod text);",
        CREATE_PROTOCOLS_RUNNING_TABLE = " CREATE TABLE running (_id INTEGER primary key, json text, report text, version integer, last_mod text, step integer, type integer, experiment text, project text);",
        CREATE_PROTOCOLS_RECENT = " CREATE TABLE recent (_id INTEGER primary key AUTOINCREMENT, id integer, type text, last_mod integer,vendor_id integer, name text);",
                CREATE_TIMERS_TABLE =  "CREATE TABLE timers(   _id integer primary key AUTOINCREMENT, process_id integer,  end_time integer, available integer);",
                CREATE_PROTOCOLS_DELETION_TABLE = " CREATE TABLE deletion (_id INTEGER primary key AUTOINCREMENT, protocol_id integer, version_id integer);",
                 CREATE_STEP_CHANGES = " CREATE TABLE changes ( process_id integer, step_id integer, step_changes text);";
        public DatabaseHelper(Context context)
        {
            // Schema version 2: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when
            // the file on disk has a lower version.
            super(context, DATABASE_NAME ,null,2);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // The recent table created here already has vendor_id and name, so a fresh install
            // never needs the ALTER statements in onUpgrade.
            db.execSQL(CREATE_PROTOCOLS_LOCAL_TABLE);
            db.execSQL(CREATE_PROTOCOLS_GLOBAL_TABLE);
            db.execSQL(CREATE_PROTOCOLS_RUNNING_TABLE);
            db.execSQL(CREATE_PROTOCOLS_RECENT);
            db.execSQL(CREATE_TIMERS_TABLE);
            db.execSQL(CREATE_PROTOCOLS_DELETION_TABLE);
            db.execSQL(CREATE_STEP_CHANGES);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 2 added vendor and name columns to the recent table
            if(newVersion == 2)
            {
                // The check is on newVersion alone, so these statements run for any upgrade whose
                // target is 2, whatever oldVersion is.
                db.execSQL("ALTER TABLE  recent  ADD COLUMN  vendor_id  INTEGER");
                db.execSQL("ALTER TABLE  recent  ADD COLUMN  name  text");

             }

        }
    }

    DatabaseHelper helper;
    /**
     * getWritableDatabase may create or upgrade the file here, so the first getInstance call can
     * trigger onCreate or onUpgrade.
     */
    private ProtocolsDatabase(Context context)
    {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
    }
    public static ProtocolsDatabase getInstance(Context context)
    {
        // The first call builds the instance from its context; later calls return that same
        // instance and ignore their context argument.
        if (localDatabaseInstance == null) localDatabaseInstance = new ProtocolsDatabase(context);
        return localDatabaseInstance;
    }

    public void clearLocalProtocols()
    {
        String sqlQuery = "delete from local";
        database.execSQL(sqlQuery);
    }

    public void clearGlobalProtocols()
    {
        String sqlQuery = "delete from global";
        database.execSQL(sqlQuery);
    }

    public void clearDeletionProtocols()
    {
        String sqlQuery = "delete from deletion";
        database.execSQL(sqlQuery);
    }


    /**
     * Unlike deleteRunningProtocol, this leaves the rows in changes untouched.
     */
    public void clearRunningProtocols()
    {
        String sqlQuery = "delete from running";
        database.execSQL( sqlQuery );
    }
     /**
      * The row for id must already exist, because its current version is read from the cursor
      * before writing. With modify true a stored version 3 is written back as 4; otherwise it
      * stays 3. The JSON is parsed and re-serialized so the last_mod inside it equals the last_mod
      * column.
      */
     public void updateLocalProtocol( int id, String json , boolean modify )
    {
        String sqlQuery =   "replace into local ( _id , json , version , last_mod ) values (?,?,?,?)";

        Cursor c = getLocalProtocol(id);
        int version = c.getInt(c.getColumnIndex("version"));
        c.close();
        if(modify) version++;
        long time = Protocol.getLondonTime();
        Protocol p = Protocol.getFromJSON(json);
        p.setLast_mod(String.valueOf(time));
        String s = p.toJSON();
        // replace removes the row with the same _id and inserts the new values in its place.
        database.execSQL(sqlQuery, new String[]{String.valueOf(id), s , String.valueOf(version), String.valueOf(time) });

    }

    /**
     * Every value is stored exactly as passed in; no timestamp is generated for global rows.
     */
    public void updateGlobalProtocol( int id, String json, String version, String last_mod)
    {
        String sqlQuery =   "insert or replace into global ( _id , json , version , last_mod ) values (?,?,?,?)";
        database.execSQL(sqlQuery, new String[]{String.valueOf(id),json,version,last_mod });

    }


    /**
     * An id of 0 or more inserts or overwrites the row with that _id; a negative id inserts a new
     * row and lets AUTOINCREMENT choose the _id, which is then returned. A null last_mod becomes
     * the current London time and a null json becomes a fresh protocol titled "New protocol".
     */
    public int addLocalProtocol( int id , String json, int version,String last_mod )
    {
        Log.d("vendor", "json local " + json);
        String sqlQuery;

        if(id > -1 )
         sqlQuery  = "insert or replace into local ( _id, json , version , last_mod ) values (?,?,?,?)";
        else
              sqlQuery = "insert into local (json , version , last_mod ) values (?,?,?)";

        if( last_mod == null )
            last_mod = String.valueOf(Protocol.getLondonTime());




        if( json == null )
        {
              Protocol protocol = new Protocol("New protocol");
              json = protocol.toJSON();
         }
             // Parsing again is needed even for a given json, so that the last_mod written into
             // the JSON matches the column value.
             Protocol protocol =   Protocol.getFromJSON(json);
        protocol.setLast_mod(last_mod);
        json = protocol.toJSON();
        if(id  > -1 )
         database.execSQL( sqlQuery, new String[]{ String.valueOf(id), json , String.valueOf(version), last_mod } );
        else
        {
            database.execSQL( sqlQuery, new String[]{ json , String.valueOf(version), last_mod } );
            // The newly inserted row is the last one in the table
            Cursor cursor = getLocalProtocol(-1);
            cursor.moveToLast();
            id = cursor.getInt(cursor.getColumnIndex("_id")) ;
            cursor.close();
        }
        return id ;
    }

    /**
     * id must not be null, since it is unboxed for the arithmetic below. For example -25 becomes
     * 25, -5 stays negative and is replaced by generateID, and 7 is used as is. The id actually
     * stored is returned.
     */
    public long addRunningProtocol( Long id, String json , int version , int type, String report, String experiment, String project, int step)
    {
        String sqlQuery = "insert into running ( _id, json, version, type, step, last_mod, report, experiment, project) values (?,?,?,?,?,?,?,?,?)";

        long time = Protocol.getLondonTime();
        Log.d("reagent", "in running id= " + id);
        // Ids below -10 are negated; any remaining negative id gets a generated one
        if (( id * -1) > 10)
            id = id * -1;
        if (id < 0)
            id = generateID();
        Log.d("reagent", "in running id= " + id);
                 // A plain insert, so an _id already present in running makes execSQL throw
                 // instead of overwriting.
                 database.execSQL(sqlQuery, new String[]{String.valueOf(id), json ,String.valueOf(version), String.valueOf(type), String.valueOf(step),  String.valueOf(time) ,report,experiment,project});
        // The loop below only logs every running _id; it does not change the result.
        Cursor cursor = getRunningProtocol(-1);
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Log.d("reagent", "id " + cursor.getLong(cursor.getColumnIndex("_id")));
            cursor.moveToNext();
        }
        cursor.close();
        return id;
    }


    /**
     * Rows queued here are read by getDeletions and removed together by clearDeletionProtocols.
     */
    public void addDeletionProtocol(int protocol_id, int version_id )
    {
        String sqlQuery = "insert into deletion ( protocol_id, version_id ) values (?,?)";

         database.execSQL(sqlQuery, new String[]{String.valueOf(protocol_id), String.valueOf(version_id)});
 }


    /**
     * Seconds since the epoch, moved forward while that _id is already running, so two runs
     * started within the same second get ids of their own.
     */
    private long generateID()
    {
        // Worked case: if the current second gives 1000 and runs 1000 and 1001 exist, the loop
        // closes each cursor and returns 1002.
        long id = Math.abs(new Date().getTime() / 1000);
        Cursor taken = getRunningProtocol(id);
        while (taken.getCount() > 0) {
            taken.close();
            taken = getRunningProtocol(++id);
        }
        taken.close();
        return id;
    }

     /**
      * After the delete, the remaining local ids are logged. The cursor starts on its first row,
      * so the loop reads count rows in order.
      */
     public void deleteLocalProtocol( int id)
    {
        String sqlQuery =  "DELETE FROM local WHERE _id = ?" ;
        database.execSQL( sqlQuery, new String[]{String.valueOf(id)} );
        Cursor cursor = getLocalProtocol(-1);
        Log.d("local", "Delete local");
                 Log.d("local", "all local id's");
                for(int i = 0 ; i < cursor.getCount() ; i ++ )
                {
                    Log.d("local","local id " +  cursor.getInt(cursor.getColumnIndex("_id")) );
                    cursor.moveToNext();
                }
                cursor.close();

    }

     /**
      * Step changes for the run go too, so no changes rows are left for a missing run; timers for
      * the process are not touched here.
      */
     public void deleteRunningProtocol( long id)
    {
        String sqlQuery =  "DELETE FROM running WHERE _id = ?" ;
        database.execSQL( sqlQuery, new String[]{String.valueOf(id)} );
        deleteStepChanges(id);
    }

    /**
     * In recent, type "0" marks local entries and type "1" global ones, as getRecentLocal and
     * getRecentGlobal query them.
     */
    public void deleteRecentLocal()
    {
        String sqlQuery =  "DELETE FROM recent WHERE type = 0" ;
        database.execSQL(sqlQuery);
    }

    /**
     * Matches on the id column, the protocol id, not on the row's own _id.
     */
    public void deleteRecentLocal( int id)
    {
        String sqlQuery =  "DELETE FROM recent WHERE type = ? AND id= ?" ;
        database.execSQL( sqlQuery, new String[]{"0",String.valueOf(id)} );
      }


    /**
     * Any negative id returns every local row. When nothing matches, the cursor has zero rows and
     * reading a column from it fails, so callers check getCount first.
     */
    public Cursor getLocalProtocol( int id )
    {
        Cursor c;
        String sqlQuery =  "SELECT _id , json, version, last_mod " +
                " FROM local ";
        if( id > -1 )
        {
            sqlQuery+= "  WHERE _id= ? ";
            c = database.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
        }
        else
           c = database.rawQuery(sqlQuery, null);
        if( c != null)
            c.moveToFirst();
        return c;
     }


    /**
     * LIKE runs over the whole JSON text, so the term can match keys as well as values, and % or _
     * in the term act as wildcards. A null search returns null rather than an empty cursor.
     */
    public Cursor searchLocalProtocol( String search )
    {
        Cursor c = null;
        if( search != null )
        {
            String[] search_text = {"%" + search + "%" };
            String sqlQuery = "SELECT _id , json, version, last_mod " +
                    " FROM local WHERE json LIKE ? ";
            c = database.rawQuery(sqlQuery, search_text);
            if (c != null)
                c.moveToFirst();
        }
        return c;
    }

    /**
     * Same rules as getLocalProtocol, applied to the global table.
     */
    public Cursor getGlobalProtocol( int id ) {
        Cursor c;
        String sqlQuery =  "SELECT _id , json, version, last_mod " +
                " FROM global ";
        if( id > -1 )
        {
            sqlQuery+= "  WHERE _id= ? ";
            c = database.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
        }
        else
            c = database.rawQuery(sqlQuery, null);
        if( c != null)
            c.moveToFirst();
        return c;
    }


    /**
     * Returns every queued deletion; nothing is removed by reading.
     */
    public Cursor getDeletions()
    {

        String sqlQuery =  "SELECT _id, protocol_id, version_id  " +
                " FROM deletion ";
  
        Cursor c = database.rawQuery(sqlQuery, null);

        if( c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Same rules as searchLocalProtocol, applied to the global table.
     */
    public Cursor searchGlobalProtocol( String search )
    {
        Cursor c = null;
        if(search != null)
        {
            String[] search_text = {"%" + search + "%" };
            String sqlQuery = "SELECT _id , json, version, last_mod " +
                    " FROM global WHERE json LIKE ? ";
            c = database.rawQuery(sqlQuery, search_text);
            if (c != null)
                c.moveToFirst();
        }

        return c;
    }

    /**
     * A null search returns null. Private searches match names among type "0" rows; public ones
     * match names among type "1" rows and, when ids is not empty, only rows whose vendor_id is one
     * of ids. ids must not be null on the public path.
     */
    public Cursor searchRecent( String search, boolean isPrivate, ArrayList<String>  ids )
    {
        Log.d("time", "searchRecent BEGIN");
        Cursor c = null;
        String type ;
        if( search != null )
        {
            if(isPrivate)
                type = "0";
            else
                type = "1";

        if( isPrivate )
        {
            String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id,name " +
                " FROM recent WHERE (name LIKE ? AND type = ?) ";
            String[] search_text = {"%" + search + "%" , type};
            c = database.rawQuery(sqlQuery, search_text);
        }
        else
        {

            String sqlQuery;

            if(ids.size() > 0)
                 sqlQuery = "SELECT _id , id, type, last_mod,vendor_id,name " +
                    " FROM recent WHERE (name LIKE ? AND type = ?) AND (";
        else
                sqlQuery = "SELECT _id , id, type, last_mod,vendor_id,name " +
                        " FROM recent WHERE (name LIKE ? AND type = ?) ";

             // Two fixed arguments, then one per vendor. For ids ["4","9"] the clause becomes "AND
             // ( vendor_id = ? OR vendor_id = ? )" with arguments the pattern, "1", "4" and "9".
             String[]  search_text = new String[ids.size() + 2 ];
            search_text[0]  = "%" + search + "%" ;
             search_text[1]  = type;
             // Restrict the results to any of the given vendors
             for(int i = 0 ; i < ids.size() ; i ++ )
            {
                search_text[i + 2 ] = ids.get(i);
                sqlQuery += " vendor_id = ? ";
                if(i == ids.size() - 1)
                    sqlQuery += ")";
                else
                    sqlQuery += " OR ";
            }
            c = database.rawQuery(sqlQuery, search_text);
        }
            if (c != null)
                c.moveToFirst();
            Log.d("time", "searchRecent END");
        }
        return c;
    }

    /**
     * Any negative id returns every running row; ids are long because generateID produces seconds
     * since the epoch.
     */
    public Cursor getRunningProtocol( long id )
    {
        Cursor c ;
        String sqlQuery =  "SELECT _id , json, report, version, last_mod, step, type, experiment, project " +
                " FROM running ";
        if( id > -1 )
        {
            sqlQuery+= "  WHERE _id = ? ";
            c = database.rawQuery( sqlQuery, new String[]{ String.valueOf(id) } );
         }
        else
            c = database.rawQuery(sqlQuery, null);
        if( c != null)
            c.moveToFirst();
        return c;
     }

    /**
     * Every column is rewritten, so the caller must pass all current values; only last_mod is
     * generated here.
     */
    public void updateRunningProtocol( long id, String json , int version , int type, int step, String report, String experiment, String project)
    {
        String sqlQuery = "replace into running ( _id, json, version, type, step, last_mod, report, experiment, project) values (?,?,?,?,?,?,?,?,?)";
        long time = Protocol.getLondonTime();
        database.execSQL(sqlQuery, new String[]{String.valueOf(id), json ,String.valueOf(version), String.valueOf(type), String.valueOf(step),  String.valueOf(time) ,report,experiment,project});
    }

    /**
     * Removes every recent entry for that protocol id and type, including duplicates.
     */
    public void deleteRecent( int protocol_id, String type)
    {
        String sqlQuery =  "DELETE FROM recent WHERE id = ? AND type = ?" ;
        database.execSQL(sqlQuery, new String[]{String.valueOf(protocol_id),String.valueOf(type)});

    }

    /**
     * Clears the whole recent list for one type, such as "1" for global entries.
     */
    public void deleteRecent( String type)
    {
        String sqlQuery =  "DELETE FROM recent WHERE type = ?" ;
        database.execSQL(sqlQuery, new String[]{String.valueOf(type)});

    }
    /**
     * No check for an existing entry, so adding the same protocol twice lists it twice.
     */
    public void addRecentProtocol( int id, String type, int vendor_id,String name )
    {

        String sqlQuery = "insert into recent ( id, type, last_mod, vendor_id , name ) values (?,?,?,?,?)";
        long time = Protocol.getLondonTime();
        database.execSQL(sqlQuery,
                  new String[]{String.valueOf(id), type, String.valueOf(time),String.valueOf(vendor_id),name});
 }

    /**
     * Results are newest first by _id; a non-negative id selects the row with that _id, not a
     * protocol id.
     */
    public Cursor getRecentProtocol(int id)
    {
        Cursor c ;
        String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id,name FROM recent";
        if( id > -1 )
        {
            sqlQuery+= "  WHERE _id= ? ";
            sqlQuery+= " ORDER BY _id DESC";
            c = database.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
         }
        else
        {
            sqlQuery+= " ORDER BY _id DESC";
            c = database.rawQuery(sqlQuery, null);
        }

        if( c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Global entries are stored with type "1".
     */
    public Cursor getRecentGlobal()
    {
        Cursor c ;
        String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id,name  " +
                " FROM recent   WHERE type = ? ";
        String[] args = {"1"};
        c = database.rawQuery(sqlQuery, args);
        if( c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Local entries are stored with type "0".
     */
    public Cursor getRecentLocal()
    {
        Cursor c ;
        String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id,name  " +
                " FROM recent   WHERE type = ? ";
        String[] args = {"0"};
        c = database.rawQuery(sqlQuery, args);
        if( c != null)
            c.moveToFirst();
        return c;
    }

    /**
     * Finds a local recent entry by protocol id, the same rows deleteRecentLocal(int) removes.
     */
    public Cursor getRecentLocal(int id)
    {
        Cursor c ;
        String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id,name  " +
                " FROM recent   WHERE type = ? AND id= ?";
        String[] args = {"0",String.valueOf(id)};
        c = database.rawQuery(sqlQuery, args);
        if( c != null)
            c.moveToFirst();
        return c;
    }


    /**
     * There is no type filter, so local and global entries with a listed vendor both match. For
     * ids ["4","9"] the WHERE part becomes "vendor_id = ? OR vendor_id = ?"; with empty ids the
     * unfinished query ending in WHERE is built but never run.
     */
    public Cursor getRecentbyVendor(ArrayList<String> ids )
    {
        Log.d("time", "getRecentbyVendor BEGIN");

        Cursor c ;
        String sqlQuery =  "SELECT _id , id, type, last_mod,vendor_id, name  " +
                " FROM recent WHERE ";
        String[] args =  new String [ids.size()];
        for(int i = 0 ; i < ids.size() ; i ++ )
        {
            sqlQuery += " vendor_id = ? ";
            args[i] = ids.get(i) ;
            if(i != ids.size() - 1)
                sqlQuery += " OR ";
        }
        Log.d("vendor","query = " + sqlQuery + "ids size " + ids.size());

        // Without vendors, fall back to all global recent entries
        if(ids.size() == 0)
            return getRecentGlobal() ;
        else
        {
            c = database.rawQuery(sqlQuery, args);
            if (c != null)
                c.moveToFirst();
            Log.d("time", "getRecentbyVendor END");
            return c;
        }
    }

    /**
     * end_time is stored as given. Rows with available 0 are the ones deleteUnavailableTimers
     * removes.
     */
    public void addTimer(long process_id, int time , int available)
    {
        String sqlQuery = "insert into timers ( process_id, end_time,available ) values (?,?,?)";

        database.execSQL(sqlQuery, new String[]{String.valueOf(process_id), String.valueOf(time), String.valueOf(available)});
    }
    /**
     * A plain insert that allows duplicates; addOrUpdateChanges keeps one row per process and
     * step.
     */
    public void addStepChanges(long id, int stepId, String stepChanges )
    {
        String sqlQuery = "insert into changes ( process_id, step_id, step_changes ) values (?,?,?)";
        database.execSQL(sqlQuery, new String[]{String.valueOf(id), String.valueOf(stepId), stepChanges});
    }
 
    public void deleteStepChanges(long processID)
    {
        String sqlQuery =  "DELETE FROM changes WHERE process_id = ?" ;
        database.execSQL(sqlQuery, new String[]{String.valueOf(processID)});
    }

    public Cursor getStepChanges( long process_id )
    {
        String[] args = {String.valueOf(process_id) };
        String sqlQuery =  "SELECT process_id, step_id, step_changes  " +" FROM changes   WHERE process_id = ? ";
        Cursor c = database.rawQuery(sqlQuery, args);
        if( c != null)
            c.moveToFirst();
        return c;

    }


    /**
     * Returns the highest step_id recorded for the process, or 0 when it has none. For step ids 2,
     * 5 and 3 the loop ends with 5. The int argument is widened to call the long overload of
     * getStepChanges.
     */
    public int getLastIndex( int  processID )
    {
        Cursor c = getStepChanges(processID);
        int currIndex;
        int maxStep = 0;
        while (!c.isAfterLast())
        {
            currIndex = c.getInt(c.getColumnIndex("step_id"))  ;
            if(currIndex > maxStep)
                maxStep = currIndex;
            c.moveToNext();
         }
        c.close();
        return maxStep;
    }
    public Cursor getStepChanges( long processId  ,int stepID)
    {
        String sqlQuery =  "SELECT process_id, step_id, step_changes  " +" FROM changes  WHERE process_id = ? AND step_id = ?";
        String[] args = {String.valueOf(processId) , String.valueOf(stepID)};

        Cursor c = database.rawQuery(sqlQuery, args);
        if( c != null)
            c.moveToFirst();
        return c;

    }

    /**
     * Deletes any existing row for this process and step before inserting, so only the latest
     * change text is kept.
     */
    public void addOrUpdateChanges(long processId, int stepId, String stepChanges) {
        Cursor c = getStepChanges(processId,stepId);
        int count = c.getCount();
        c.close();
        if(count != 0 )
            deleteStepChanges(processId, stepId);
        addStepChanges(processId,stepId,stepChanges);


    }

    public void deleteStepChanges(long processID, int stepID)
    {
        String sqlQuery =  "DELETE FROM changes WHERE process_id = ? AND step_id = ?" ;
        database.execSQL(sqlQuery, new String[]{String.valueOf(processID),String.valueOf(stepID)});
    }

    /**
     * Dropping the table also drops its AUTOINCREMENT counter in SQLite, so timer _id values start
     * again after recreation.
     */
    public void clearTimer()
        {
           database.execSQL( "DROP TABLE timers");
           database.execSQL(DatabaseHelper.CREATE_TIMERS_TABLE);
         }

    public void deleteTimer( int id)
    {
        String sqlQuery =  "DELETE FROM timers WHERE _id = ?" ;
        database.execSQL( sqlQuery, new String[]{String.valueOf(id)} );

    }

    public void deleteTimerByProcessId( long processId)
    {
        String sqlQuery =  "DELETE FROM timers WHERE process_id = ?" ;
        database.execSQL( sqlQuery, new String[]{String.valueOf(processId)} );

    }

    public void deleteUnavailableTimers()
    {
        String sqlQuery = "DELETE FROM timers WHERE available = 0";
         database.execSQL(sqlQuery);
    }



    /**
     * Only -1 returns every timer; any other value, negative included, filters on process_id.
     */
    public  Cursor getTimer( long process_id )
    {
        Cursor c;
        String[] search_text = null;
        String sqlQuery =  "SELECT _id, process_id, end_time, available FROM timers";
        if( process_id != -1 )
         {
             sqlQuery += " WHERE process_id = ?";
             search_text = new String[] {String.valueOf(process_id)};
        }
        c = database.rawQuery(sqlQuery, search_text);

        if( c != null)
                c.moveToFirst();
        return c;

    }

    /**
     * Same single-process lookup as getTimer, but with an int id and no option to list all timers.
     */
    public  Cursor getMyTimer( int prcess_id )
    {
        Cursor c;
        String[] search_text = new String[] {String.valueOf(prcess_id)};
        String sqlQuery =  "SELECT _id, process_id, end_time, available FROM timers WHERE process_id = ?";

        c = database.rawQuery(sqlQuery, search_text);
        if( c != null)
                c.moveToFirst();
        return c;

    }


}
