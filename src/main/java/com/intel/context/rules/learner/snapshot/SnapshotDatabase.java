/*
 * Stores snapshot maps per classifier in a SNAPSHOTS table of the SQLite database opened by
 * DatabaseHelper, and creates that table on first use. One lazily built instance holds the helper
 * and the cached database handle, and getDatabase reopens the handle when it has been closed. Each
 * operation runs between startTransaction and endTransaction, and endTransaction always commits.
 * Snapshots are written as JSON text together with the insert time in milliseconds, and they are
 * parsed back into maps when read.
 */
package com.intel.context.rules.learner.snapshot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.rules.engine.store.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  interface to communicate with the Snapshot table at Context Rules sqLite database.
 *
 *  The first time invoked, initializes the table as needed.
 *
 */
public final class SnapshotDatabase {

	/**
	 * Set by the first getInstance call; later calls reuse it and ignore the context they pass.
	 */
	private static SnapshotDatabase instance;

	private DatabaseHelper dbHelper = null;
	private SQLiteDatabase db  = null;

	private SnapshotDatabase(Context context)
	{
		dbHelper = new DatabaseHelper(context);
		db = getDatabase();

		startTransaction();
		// IF NOT EXISTS lets construction succeed when the table is already there from an earlier
		// run.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS SNAPSHOTS (" +
				"classifierId INTEGER, " +
				"snapshot TEXT, " +
				"timestamp LONG" +
				")");
		endTransaction(true);
	}

	public static SnapshotDatabase getInstance(Context context)
	{
		if (instance == null) {
			instance = new SnapshotDatabase(context);
		}
		return instance;
	}

	private SQLiteDatabase getDatabase(){
		// Opens a writable database when no handle is cached yet or the cached one has been
		// closed.
		if(db == null || !db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}
		return db;
	}
	private void startTransaction()
	{
		db = getDatabase();
		// Begins a transaction only when none is already active on this connection.
		if(!db.inTransaction()){db.beginTransaction();}
	}
	/**
	 * @param successful not used; the transaction is always marked successful.
	 */
	private void endTransaction(boolean successful){
		db = getDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public final void saveSnapshot(String classifierId, HashMap<String, Object> snapshot)
	{
		startTransaction();

		ContentValues values = new ContentValues();
		values.put("classifierId", classifierId);
		// The whole map is stored as a single JSON object string, and each value is written as
		// JSONObject renders it.
		values.put("snapshot", new JSONObject(snapshot).toString());
		values.put("timestamp", Long.valueOf(System.currentTimeMillis()));

       	db.insert("SNAPSHOTS", null, values);

       	endTransaction(true);
	}

	/** get a list of snapshots for given classifier
	 */
	public final ArrayList<Snapshot> getSnapshots(String classifierId)
	{
		String msg = "Retrieving snapshots for classifier: " + classifierId;

		startTransaction();
		//execute query
       	Cursor c = db.query("SNAPSHOTS",
                    null, //all columns
                    "classifierId = ?", //where
                    new String[]{classifierId}, //where arguments
                    null, //group by
                    null, //having
                    null); //order by...
		// The finally block closes the cursor and commits even if processing a row throws.
		try {

		msg = "There are " +c.getCount()+ " snapshots for classifier: "+classifierId;


       	ArrayList<Snapshot> retrieved = new ArrayList<Snapshot>();

   		//move to first record
        c.moveToFirst();

        // When no rows match, the loop never runs and the method returns an empty list.
        while (!c.isAfterLast())
        {

           	//process retrieved row
        	long timestamp = c.getLong(c.getColumnIndex("timestamp"));

    		String savedSnapshot = c.getString(c.getColumnIndex("snapshot"));

    		HashMap<String, Object> snapshot = new HashMap<String,Object>();

    		try {JSONObject jsonSnapshot = new JSONObject(savedSnapshot);

    			JSONArray attributeList = jsonSnapshot.names();

    			// names() returns null for an empty JSON object, so the null check treats it as a
    			// snapshot with no attributes.
    			for (int i=0; attributeList != null && i < attributeList.length() ; i++)
    			{
    				String attribute = attributeList.getString(i);
    				Object value = jsonSnapshot.opt(attribute);
    				snapshot.put(attribute, value);
    			}

    		}catch (JSONException e) {
    			// The row is still added, holding whatever attributes were read before the
    			// failure, so the list keeps one entry per matching row.
    			msg = "Error processing the snapshot map retrieved from DB: "+e.getMessage();
    			Log.e(SnapshotService.TAG,"Error processing the snapshot map");
    		}

    		retrieved.add(new Snapshot(timestamp, snapshot));

            //move to next row
            c.moveToNext();
        }


		return retrieved;
		} finally {
			c.close();
			endTransaction(true);
		}
	}


	public synchronized final int clearSnapshots(String classifierId)
	{
		startTransaction();

		// Returns the number of rows deleted, which is 0 when the classifier has no stored
		// snapshots.
		int response = db.delete("SNAPSHOTS", "classifierId = ?", new String[]{String.valueOf(classifierId)});

		endTransaction(true);

		return response;
	}

}
