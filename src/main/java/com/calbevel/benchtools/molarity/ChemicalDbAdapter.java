/*
 * Wraps a raw SQLite table of chemicals. An inner SQLiteOpenHelper creates or upgrades the table
 * and hands out a writable connection. The adapter keeps that connection in mDb and uses it for
 * every insert, update, delete and query. open() must run before any data method, since mDb stays
 * null until then, and close() releases the helper. Rows are grouped by a text code in
 * chemicalType ('1' to '4') that most queries filter on. Query methods return their cursor already
 * moved to the first row, and the caller owns closing it.
 */
package com.calbevel.benchtools.molarity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

////////////////////////////////////////////////////////////////////////////////////////////
//  IMPORTANT:
//  if database was changed NEED change DATABASE_VERSION and realize method "onUpgrade()"
////////////////////////////////////////////////////////////////////////////////////////////

public class ChemicalDbAdapter 
{
	
	private static final String TAG = "ChemicalDbAdapter";
		 
    /**
     * Built anew by each open(); close() only acts once it has been set.
     */
    private DatabaseHelper mDbHelper;
    /**
     * Connection used by every data method; it is null until open() succeeds.
     */
    private SQLiteDatabase mDb;
    
    /**
     * These names are shared by the CREATE statement, the upgrade steps and every query, so
     * renaming one would no longer match tables already created on disk.
     */
    public static final String KEY_ROWID = "_id";
    public static final String LINEARFORMULA = "linearFormula";
    public static final String FORMULAWEIGHT = "formulaWeight";
    public static final String CHEMICALNAME = "chemicalName";
    public static final String CHEMICALTYPE = "chemicalType";
    public static final String CHEMICALSEARCH = "chemicalSearch";
    public static final String TIMEDELETE = "timedelete";
    public static final String MD5TOKEN = "md5token";
    public static final String URL = "url";
    public static final String PUBCHEM_ID = "pubchem_id";
    
    /**
     * Filled in by the DatabaseHelper constructor with the app's databases directory, ending in a
     * slash.
     */
    private static String DB_PATH = "";
    private static final String DB_TEST = "ChemicalData.db";
    
    private static final String DATABASE_NAME = "ChemicalData";
    private static final String SQLITE_TABLE = "Chemicals";
    /**
     * onUpgrade acts only when the target version equals this value, so raising it needs matching
     * upgrade steps there.
     */
    private static final int DATABASE_VERSION = 2;

 
    /**
     * Every column except _id is declared without a type, so SQLite keeps each value as the insert
     * passed it, e.g. text for chemicalType and an integer for pubchem_id.
     */
    private static final String DATABASE_CREATE =
        "CREATE TABLE if not exists "+SQLITE_TABLE+" ("+
        KEY_ROWID+" integer PRIMARY KEY autoincrement,"+
        LINEARFORMULA + "," +
        CHEMICALNAME+"," +
        FORMULAWEIGHT + "," +
        CHEMICALTYPE + "," +
        TIMEDELETE + "," +
        MD5TOKEN + "," +
        URL + "," +
        PUBCHEM_ID + "," +
        CHEMICALSEARCH + ");";

 
    private final Context mCtx;
     
    /**
     * Opens the ChemicalData database at DATABASE_VERSION. Its overrides build the table on first
     * use, migrate older files and wait out lock contention.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
         
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

            if (Build.VERSION.SDK_INT >= 4.2)
            {
            	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

            }  else {
            	DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
			}

        }


        @Override
        public void onCreate(SQLiteDatabase db)
        {
            Log.w(TAG, DATABASE_CREATE);
            // Runs only when the database file has no version yet; the "if not exists" clause
            // keeps it harmless if the table is already present.
            db.execSQL(DATABASE_CREATE);
        }

 
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion)
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion);

            // Steps apply only when the target is DATABASE_VERSION; any other target leaves the
            // schema as it was.
            if(newVersion == DATABASE_VERSION )
            {
            	//clear table
            	db.delete(SQLITE_TABLE, CHEMICALTYPE + "='1'", null);

            	// Type '1' rows are removed first, then url and pubchem_id are appended, so an
            	// upgraded table carries the same columns a fresh onCreate declares. SQLite
            	// rejects ADD COLUMN for a name that already exists.
            	db.execSQL("ALTER TABLE " + SQLITE_TABLE + " ADD COLUMN " + URL + " STRING");
            	db.execSQL("ALTER TABLE " + SQLITE_TABLE + " ADD COLUMN " + PUBCHEM_ID + " INTEGER");
            }

        }

        // retries while the database is locked by another connection
        @Override
        public SQLiteDatabase getWritableDatabase() {
            // No retry limit: each lock exception is printed, the thread sleeps 500 ms and tries
            // again, so the caller waits as long as the lock is held. An interrupt during the
            // sleep is printed and the loop continues.
            while(true) {
                try {
                    SQLiteDatabase sd = super.getWritableDatabase();
                    return sd;
                } catch (SQLiteDatabaseLockedException e) {
                    System.err.println(e);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        System.err.println(e1);
                    }
                }
            }
        }
    }   
     
    /**
     * Only stores the context; no database is touched until open().
     */
    public ChemicalDbAdapter(Context ctx) 
    {
        this.mCtx = ctx;
    }
     
    /**
     * Synchronized with close() on this adapter. Each call builds a fresh helper and can block
     * inside the retrying getWritableDatabase; it returns this so construction and opening can be
     * chained.
     */
    public synchronized ChemicalDbAdapter open() throws SQLException
    {
    	
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
 
    /**
     * Closing the helper also closes the connection held in mDb, but the field keeps its
     * reference, so data methods must not run again until open() is called.
     */
    public synchronized void close()
    {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }
 
    
    /**
     * Inserts one row from all arguments and returns the new _id, or -1 when insert reports an
     * error. Unlike updateChemical, this takes linearFormula before chemicalName.
     */
    public long createChemical(String linearFormula, String chemicalName, String formulaWeight,
    		 String chemicalSearch, String chemType, String timedelete, String md5token, String url, int pubchem_id) 
    {
        ContentValues initialValues = new ContentValues();
        
        initialValues.put(LINEARFORMULA, linearFormula);
        initialValues.put(CHEMICALNAME, chemicalName);
        initialValues.put(FORMULAWEIGHT, formulaWeight);
        initialValues.put(CHEMICALSEARCH, chemicalSearch);
        initialValues.put(CHEMICALTYPE, chemType);
        initialValues.put(TIMEDELETE, timedelete);
        initialValues.put(MD5TOKEN, md5token);
        initialValues.put(URL, url);
        initialValues.put(PUBCHEM_ID, pubchem_id);
 
        return mDb.insert(SQLITE_TABLE, null, initialValues);
    }
    
    
    /**
     * Overwrites every column of the row whose _id matches and returns how many rows changed, 0
     * for an unknown id. rowId is quoted into the clause, e.g. 7 gives _id='7'.
     */
    public long updateChemical(long rowId, String chemicalName, String linearFormula, String formulaWeight, 
    		String chemicalSearch, String chemType, String timedelete, String md5token, String url, int pubchem_id)
    {
        ContentValues args = new ContentValues();
        args.put(CHEMICALNAME, chemicalName);
        args.put(LINEARFORMULA, linearFormula);
        args.put(FORMULAWEIGHT, formulaWeight);
        args.put(CHEMICALSEARCH, chemicalSearch);
        args.put(CHEMICALTYPE, chemType);
        args.put(TIMEDELETE, timedelete);
        args.put(MD5TOKEN, md5token);
        args.put(URL, url);
        args.put(PUBCHEM_ID, pubchem_id);
         
        return mDb.update(SQLITE_TABLE, args, KEY_ROWID + "='" + rowId + "'", null);
    }     
 
    /**
     * Returns the number of rows removed: 0 or 1, since _id is the primary key.
     */
    public long deleteChemical(long rowId) 
    {
    	return mDb.delete(SQLITE_TABLE, KEY_ROWID + "=" + rowId, null);
    }
 
    /**
     * Empties the whole table; the result is true only if at least one row was deleted.
     */
    public boolean deleteAllItems() 
    {
        return mDb.delete(SQLITE_TABLE, null, null) > 0;    	
    }
    
    /**
     * Removes only chemicalType '2' rows; true when any were deleted.
     */
    public boolean deleteAllItemsPrivate() 
    {
        return mDb.delete(SQLITE_TABLE, CHEMICALTYPE + "='2'", null) > 0;    	
    }

    /**
     * Same filter onUpgrade clears: only type '1' rows go.
     */
    public boolean deleteAllItemsPublic()
    {
        return mDb.delete(SQLITE_TABLE, CHEMICALTYPE + "='1'", null) > 0;    	
    }

    /**
     * Counts type '1' rows. The cursor is positioned, counted and closed here.
     */
    public int getCountChemicalPublic()
    {
        // Full rows are fetched only to be counted; with no type '1' rows the result is 0.
        Cursor mCursor = mDb.query(SQLITE_TABLE, new String[] {
                KEY_ROWID, LINEARFORMULA, CHEMICALNAME,
                FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
                CHEMICALTYPE + "='1'", null,
                null, null, null, null);

        if (mCursor != null)
            mCursor.moveToFirst();

        int length = mCursor.getCount();
        mCursor.close();

        return length;

    }
    
    
    public Cursor fetchItemsByDesc(String inputText) throws SQLException 
    {
 
        // Wraps the input for a substring match, e.g. "NaCl" becomes "%NaCl%". A % or _ in the
        // input also acts as a LIKE wildcard, and an empty string matches every non-null search
        // value.
        String pattern = "%" + inputText + "%";
        // AND binds tighter than OR, so this selects (match AND type '2') OR (match AND type '3'),
        // with the pattern bound once per placeholder. The projection lists chemicalName before
        // linearFormula, so readers should look columns up by name, not by index.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] {
        		KEY_ROWID, CHEMICALNAME, LINEARFORMULA, 
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
        		CHEMICALSEARCH + " like ?" + " AND " + CHEMICALTYPE + "=" + "'2'" 
        		+ " OR "+ CHEMICALSEARCH + " like ?" + " AND " + CHEMICALTYPE + "=" + "'3'" 
        		, new String[] { pattern, pattern },
                null, null, null, null);
        // moveToFirst returns false on an empty result, so callers must check getCount or the row
        // position before reading.
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
        
    }

    
    /**
     * Returns a two-column cursor (linearFormula, chemicalName) for exact name matches, or null
     * when name is null, so callers must handle both a null and an empty cursor.
     */
    public Cursor getChemicalByName(String name)
    {
    	Cursor mCursor = null;
    	
    	if ( name == null )
        {
        	
        }
        else
        {
           mCursor = mDb.rawQuery( "SELECT " + LINEARFORMULA + " , " + CHEMICALNAME + "  FROM " + SQLITE_TABLE
                		+ " WHERE " + CHEMICALNAME + " = ? ",
                new String[]{name}
           );
           if (mCursor != null)
           {
        	   mCursor.moveToFirst();
           }  

        } 
               
    	return mCursor;
    }


    /**
     * Same two-column, null-on-null result as getChemicalByName, but matched on md5token.
     */
    public Cursor getChemicalByToken(String token)
    {
    	Cursor mCursor = null;

    	if ( token == null )
        {

        }
        else
        {
	       mCursor = mDb.rawQuery( "SELECT " + LINEARFORMULA + " , " + CHEMICALNAME + "  FROM " + SQLITE_TABLE
	            		+ " WHERE " + MD5TOKEN + " = ? ",
	            new String[]{token}
	       );
	       if (mCursor != null)
	       {
	    	   mCursor.moveToFirst();
	       }

        }

    	return mCursor;
    }

    public Cursor fetchItemsByDescAll(String inputText) throws SQLException 
    {
 
        // One bound pattern plus a type below '4'. With text values '<' compares as strings, so
        // '1', '2' and '3' pass and '4' is excluded.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
        		LINEARFORMULA, CHEMICALNAME,
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
        		CHEMICALSEARCH + " like ?" + " AND " + CHEMICALTYPE + "<'4'",  
        		new String[] { "%" + inputText + "%" },
                null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
        
    }  

    public Cursor getPrivateChemical() throws SQLException 
    {
 
        // Same type filter as fetchItemsByDescAll without the search term: every row of types '1'
        // to '3'.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
        		LINEARFORMULA, CHEMICALNAME,
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
                CHEMICALTYPE + "<'4'",  
        		null,
                null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
        
    }  
    
    public Cursor fetchItemsByDescToken(String inputText) throws SQLException 
    {
 
        // Exact match on md5token, returning full rows where getChemicalByToken returns only two
        // columns.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
        		LINEARFORMULA, CHEMICALNAME,
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
        		MD5TOKEN + "= ?", 
        		new String[] { inputText },
                null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
        
    }  
    	
    public Cursor fetchItemsByDescDelete() throws SQLException 
    {
 
        // Returns only type '4' rows.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
        		LINEARFORMULA, CHEMICALNAME,
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID }, 
        		CHEMICALTYPE + "='4'", 
        		null,
                null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
        
    }  
    	    	
    public Cursor fetchItemsByDescCreate() throws SQLException 
    {
 
        // Returns only type '3' rows; as in fetchItemsByDesc, chemicalName precedes linearFormula
        // in the projection.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
        		CHEMICALNAME, LINEARFORMULA,
        		FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID}, 
        		CHEMICALTYPE + "='3'", 
        		null,
                null, null, null, null);
        if (mCursor != null) 
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor searchPublicChemical(int pubchem_id) throws SQLException {
        // The integer id is placed straight into the clause rather than bound; an id with no row
        // gives an empty cursor.
        Cursor mCursor = mDb.query(true, SQLITE_TABLE, new String[] { KEY_ROWID,
                        LINEARFORMULA, CHEMICALNAME,
                        FORMULAWEIGHT, CHEMICALSEARCH, CHEMICALTYPE, TIMEDELETE, MD5TOKEN, URL, PUBCHEM_ID },
                        PUBCHEM_ID + "=" + pubchem_id,
                null,
                null, null, null, null);
        if (mCursor != null)
        {
            mCursor.moveToFirst();
        }
        return mCursor;
    }



}
