package com.intel.context.strategy.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper class. It is used by the SDK to initialize and update the database.
 */
public final class StorageHelper extends SQLiteOpenHelper {

	private static final String logTag = "b";
	/**
	 * Initializes the helper with {@code context} as the parent.
	 * @param context context
	 */
	StorageHelper(Context context) {
		// Raising this version makes Android call onUpgrade on existing databases.
		super(context, "IntelDB", null, 5);
	}

	
	/**
	 * Called when the database is initialized.
	 * @param db database
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Storage ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "json BLOB," 
				+ "type TEXT,"
				+ "pushed INTEGER,"
				+ "date INTEGER)  ");
	}

	
	/**
	 * Called when the database needs to be updated.
	 * @param db database
	 * @param oldVersion old version
	 * @param newVersion new version
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and recreates it, so every stored item is lost whatever the
		// old version was.
		db.execSQL("DROP TABLE Storage");
		onCreate(db);

	}
}
