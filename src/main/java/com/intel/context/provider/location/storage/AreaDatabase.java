/*
 * Stores location areas as rows of an "areas" table in a local SQLite file and matches positions
 * against them. The constructor opens a writable handle that findArea and saveArea both use, so
 * after close() the caller must call open() before either of them again. findArea first narrows
 * rows to a box of ±0.01 degrees around the position, then keeps the nearest row whose circle
 * overlaps the position's accuracy circle. saveArea inserts or updates a row and, every 12 hours
 * at most, deletes areas not used for 21 days.
 */
package com.intel.context.provider.location.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.intel.context.provider.location.area.LocationArea;

import java.util.Date;

/**
 * AreaDatabase stores the known location areas in a local SQLite database.
 */

public final class AreaDatabase extends SQLiteOpenHelper {
    
    private SQLiteDatabase	database = null;

    /**
     * Starting at -1 makes the first saveArea call on each instance run the cleanup, because -1
     * plus 12 hours is below any current time in milliseconds.
     */
    private long lastCleanupTime = -1;
    
    /**
     * Constructor for the database opener. 
     * */
    public AreaDatabase(Context context) {
	// Schema version 2: when an existing file carries an older version, onUpgrade drops and
	// recreates the table, so all stored areas are lost.
	super(context, "LTLCdatabase.db", null, 2);
	database = this.getWritableDatabase();
    }
    
    /**
     * Reopens only when close() has cleared the handle; while it is open, the existing handle is
     * kept.
     */
    public void open() {		
	if (database == null)
	    database = this.getWritableDatabase();
    }
    
    @Override
    public void close() {
	if (database !=null) {
	    database.close();
	    database = null;
	}
    }
		
    /**
     * Finds the stored area closest to the given location whose radius,
     * together with the location accuracy, covers it.
     * Returns <code>null</code> if no area matches.
     */
    public LocationArea findArea(Location l) {
	Location p = new Location(l);		
	LocationArea area = null;
	
	// The box is in degrees, and 0.01 degrees of latitude is roughly 1.1 km, so an area whose
	// center lies outside the box is never found, whatever its radius.
	String[] bounds = new String[] {
		""+(l.getLatitude()-0.01f),
		""+(l.getLatitude()+0.01f),
		""+(l.getLongitude()-0.01f),
		""+(l.getLongitude()+0.01f)};
	
	Cursor c = database.rawQuery("select _id, type, name, lat, lng, radius, created, lastused, hits "
		                     + "from areas "
		                     + "where lat between ? and ? "
		                     + "  and lng between ? and ? "
		                     ,bounds);
	
	String msg = "Storage: "+l.toString()+" "+c.getCount()+" areas retrieved";
	
	double mindist = Double.POSITIVE_INFINITY;
	int matchIndex = -1;
	
	for(int i=0; i<c.getCount(); i++) {
	    
	    c.moveToPosition(i);
	    
	    // The copy p is reused for every row; only latitude, longitude and accuracy are
	    // overwritten, and accuracy carries the stored radius.
	    p.setLatitude (c.getDouble(c.getColumnIndexOrThrow("lat"))); 
	    p.setLongitude(c.getDouble(c.getColumnIndexOrThrow("lng")));
	    p.setAccuracy((float)c.getDouble(c.getColumnIndexOrThrow("radius"))); 
	    
	    double distance = p.distanceTo(l);
	    msg = "Storage: ("+i+") area "+c.getLong(0)+" "+p.toString()+" distance: "+distance+" ["+p.getAccuracy()+","+l.getAccuracy()+"]"; 
	    
	    // Overlap test: with a distance of 80 m, a location accuracy of 30 m and a radius of 60 m,
	    // 80 < 90 matches. Because the comparison is strict, an equally near later row does not
	    // replace the earlier match.
	    if (distance < l.getAccuracy() + p.getAccuracy()) {
		if (mindist > distance) {
		    matchIndex = c.getPosition();
		    mindist = distance;
		}
	    }
	}
	
	if (matchIndex != -1) {	
	    c.moveToPosition(matchIndex);
	    
	    // The center's time is set to the row's lastused value.
	    Location x = new Location("stored");
	    x.setLatitude (c.getDouble(c.getColumnIndexOrThrow("lat"))); 
	    x.setLongitude(c.getDouble(c.getColumnIndexOrThrow("lng"))); 
	    x.setAccuracy((float) c.getDouble(c.getColumnIndexOrThrow("radius"))); 
	    x.setTime(c.getLong(c.getColumnIndexOrThrow("lastused")));
	    
	    area = new LocationArea(x);
	    area.setAreaId  (c.getLong(0));
	    area.setActivity(c.getString(c.getColumnIndexOrThrow("type")));
	    area.setRadius(c.getDouble(c.getColumnIndexOrThrow("radius"))); 
	    area.setStartTime(c.getLong(c.getColumnIndexOrThrow("created")));
	    area.setLastUpdateTime(c.getLong(c.getColumnIndexOrThrow("lastused")));
	    area.setHitCount(c.getLong(c.getColumnIndexOrThrow("hits")));
	    
	    msg = "Storage:  "+matchIndex+" - "+area.getAreaId() + " " + x.toString();
	}
	c.close();

	return area;
    }
    
    /**
     * Inserts or updates the given area and returns its id. Areas not used
     * for a long time are periodically removed.
     */
    public long saveArea(LocationArea area) {
	long nowMS = new java.util.Date().getTime();

	ContentValues values = new ContentValues();
	values.put("type",  area.getActivity());
	values.put("lat",   area.getCenter().getLatitude());
	values.put("lng",   area.getCenter().getLongitude());
	values.put("radius",area.getRadius());
	values.put("created",area.getStartTime());
	values.put("lastused",area.getLastUpdateTime());
	values.put("hits",  area.getHitCount());

	String strUpdate = "Storage: storing area "+area.getAreaId();
	
	// An id of -1 marks an area not yet stored. The rowid returned by insert is written back into
	// the area, so the next save of the same object takes the update branch.
	if (area.getAreaId() == -1) {
	    area.setAreaId(database.insert("areas", null, values));
	    strUpdate = "Storage: inserted " + area.getAreaId() + " " + area.getOrigin().toString();

	} else {
	    strUpdate = "Storage: update " + area.getAreaId() + " " + area.getOrigin().toString();
	    int rowsUpdated = 0;
	    String[] args = new String[] {""+area.getAreaId()};
	    // When no row has this id, for example after cleanup removed it, zero rows change and the
	    // area is not inserted again.
	    rowsUpdated = database.update("areas", values , "_id = ? ", args );

	    strUpdate = "Storage: rows updated " + rowsUpdated;
	}

	// check if it's time to do some cleanup
	if (lastCleanupTime + 3600*12*1000L < nowMS) {
		// 21 days is 1,814,400,000 ms. The long literal keeps the product from overflowing int.
		long oldTime = nowMS - (21*24*1000L * 3600);
		String[] limits = new String[] {""+oldTime};
		
		// This can also remove the area just saved, if its lastused is older than the cutoff.
		database.delete("areas", "lastused < ? ", limits);

		lastCleanupTime = nowMS;
	}

	return area.getAreaId();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// _id INTEGER PRIMARY KEY aliases the SQLite rowid, so insert assigns it automatically.
	db.execSQL("CREATE TABLE areas ("
		+ "_id INTEGER PRIMARY KEY,"	// auto increment
		+ "type TEXT,"
		+ "name TEXT,"
		+ "lat REAL,"
		+ "lng REAL,"
		+ "radius REAL,"
		+ "created NUMBER,"
		+ "lastused NUMBER,"
		+ "hits NUMBER "
		+ ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	db.execSQL("DROP TABLE IF EXISTS areas");
	db.execSQL("CREATE TABLE areas ("
		+ "_id INTEGER PRIMARY KEY,"	// auto increment
		+ "type TEXT,"
		+ "name TEXT,"
		+ "lat REAL,"
		+ "lng REAL,"
		+ "radius REAL,"
		+ "created NUMBER,"
		+ "lastused NUMBER,"
		+ "hits NUMBER "
		+ ")");
    }

}
