package com.intel.context.rules.engine.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the rules database, which holds the stored rules, their actions and the learners'
 * snapshots. Its tables are created on demand by their users.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "context_rules.db";
  private static final int DATABASE_VERSION = 1;

  public DatabaseHelper(final Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    // Empty: RuleStore and SnapshotDatabase create their tables when first needed.
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // Empty: there is a single version.
  }
}
