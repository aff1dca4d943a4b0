package com.intel.context.strategy.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryCallback;
import com.intel.context.timer.TimerException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Defines the interface between items and the database.
 */
public final class ItemStorage implements Storage {

	private static final String[] columns = { 
		"_id", 
		"json", 
		"type",
		"pushed", 
		"date" };
	private static final String logTag = "a";

	private StorageHelper helper;
	private SQLiteDatabase database;
	private AlarmTimer timer;

	public ItemStorage(Context context) {
		helper = new StorageHelper(context);
		database = helper.getWritableDatabase();
		// Old rows are purged once right away, then again on each timer run. If the timer fails to
		// start, that is only logged, and purging then happens only when a new ItemStorage is
		// built.
		purgeOldItems();
		timer = new AlarmTimer(context);
		try {
			timer.startRepeating(86400, new PurgeTask());		

		} catch ( TimerException e ) {
			Log.e(logTag, "Error unable to set timer to purge items from DB");
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		try {
			helper.close();
		} finally {
			super.finalize();
		}
	}

	@Override
	public final void storeItems(final List<Item> items, boolean pushed) {
		for (int i=0; i < items.size(); ++i) {
			Item item = items.get(i);
			String jsonItem = ItemHelper.serialize(item);

			ContentValues values = new ContentValues();
			values.put("json", jsonItem);
			values.put("type", item.getContextType().toString());
			values.put("pushed", pushed ? 1 : 0);
			values.put("date", item.getTimestamp());

			// The insert and the read-back share one lock, so the _id given to the item is the one
			// from this insert.
			synchronized (database) {
				long newId = database.insert("Storage", null, values);
			
				Cursor newCursor = database.query("Storage", columns, "_id="+newId, null, null, null, null );
				newCursor.moveToFirst();

				long id = newCursor.getLong(0);
				item.setId(id);
				newCursor.close();
			}
		}
	}


	/**
	 * Delete all items in the database matching the query.
	 * Like for instance picked up by the purge timer.
	 * 
	 * @param query matching the items to be deleted.
	 * @return true if exactly one row was deleted
	 */
	private boolean deleteMatching(ItemQuery query) {
		QueryBuilder queryBuilder = new QueryBuilder(query);

		int deletenum = 0;
		synchronized (database) {
			deletenum = database.delete("Storage", // table
					queryBuilder.getSelection(),
					queryBuilder.getSelectionArgs());
		}

		// The purge ignores this result. Several deleted rows still give false.
		if (1 == deletenum) {
			return true;
		} else { 
			return false; 
		}
	}

	@Override
	public final List<Item> getItems(ItemQuery query) {
		// A null query reads every row with limit 0. The builder leaves the selection null, and 0
		// means no limit.
		return query != null ? queryItems(query, null, query.getLimit()) :queryItems(query, null, 0); 
	}
	
	@Override
	public final List<Item> queryItems(ItemQuery query, ItemMatcher matcher, int maxItems) {
		QueryBuilder queryBuilder = new QueryBuilder(query);

		List<Item> results = new ArrayList<Item>();
		Cursor mCursor = null;
		synchronized (database) {
			try {
				// Null columns return all table columns in creation order, which is why the reads
				// below use indexes 0, 1 and 4.
				mCursor = database.query("Storage", // table
						null, queryBuilder.getSelection(),
						queryBuilder.getSelectionArgs(), null, null,
						"date DESC", null);
			} catch (Exception e) {
				Log.e(logTag, "getItems failed");
				return results;
			}
		}

		mCursor.moveToFirst();
		// Without a matcher, keepback stays true and every readable row is kept.
		boolean keepback = true;
		while (mCursor.isAfterLast() == false) {
			// Columns: 0 _id, 1 json, 4 date
			Item item = ItemHelper.deSerialize(mCursor.getString(1));
			if (item != null) {
				if (matcher != null) {
					keepback = matcher.matches(item);
				}

				item.setId(mCursor.getLong(0));
				item.setTimestamp(mCursor.getLong(4));

				if(keepback) {
					results.add(item);
				}
			} else {
				Log.e(logTag, "Skipping uncomplete item from DB");
			}
			// Rows come newest first. A positive maxItems stops the loop once that many items are
			// kept. Rejected or unreadable rows do not count toward it.
			if ( 0 == maxItems || results.size() < maxItems) {
				mCursor.moveToNext();
			} else { 
				break; 
			}
		}
		mCursor.close();
		return results;
	}
	
	/**
	 * Marks a list of items as pushed.
	 * 
	 * @param items list of items to be marked as pushed.
	 * @param error not used by this implementation.
	 */
	@Override
	public final void markPushed(final List<Item> items, boolean error) {
		ContentValues values = new ContentValues();
		values.put("pushed", 1);

		synchronized (database) {
			for (Item item : items) {
				long id = item.getId();
				database.update("Storage", values, "_id = " + id,
						null);
			}
		}
	}
	
	/**
	 * Purge items from the database older than a number of days.
	 */
	final void purgeOldItems() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Dates are stored as epoch milliseconds, so the GMT zone does not shift the cutoff. A row
		// dated exactly seven days ago is also deleted, since the query uses "date <= ?".
		cal.add(Calendar.DATE, -7); //Delete data that is more than 7 days old.
		long time = cal.getTimeInMillis();
		Date olderThan7Days = new Date(time);
		
		
		ItemQuery query = new ItemQuery();
		query.setToDate(olderThan7Days);
		deleteMatching(query);
	}
		
	/**
	 * Purges the old items each time the timer expires.
	 */
	final class PurgeTask implements ExpiryCallback {
		@Override
		public void onExpired() {
			purgeOldItems();
		}
	}

	final class QueryBuilder {

		private String selection = null;
		private String[] selectionArgs = null;

		public QueryBuilder(ItemQuery query) {
			buildSelection(query);
		}

		public final String getSelection() {
			return selection;
		}

		public final String[] getSelectionArgs() {
			return selectionArgs;
		}

		/**
		 * Placeholders and arguments are appended in the same order. For example, a from date,
		 * pushed true and two types give "date >= ? AND pushed = ? AND  (type = ? OR type = ? ) "
		 * with four arguments. If no field is set, both selection and arguments stay null, which
		 * matches every row.
		 */
		private void buildSelection(ItemQuery query) {
			StringBuilder sb = new StringBuilder();
			StringBuilder sbtypes = new StringBuilder();
			List<String> qargs = new ArrayList<String>();

			if (query != null) {

				if(query.getFromDate() != null) {
					sb.append("date >= ?");
					qargs.add(Long.valueOf(query.getFromDate().getTime()).toString());
				}

				if (query.getToDate() != null) {

					if(sb.length() != 0) {
						sb.append(" AND date <= ?");
						qargs.add(Long.valueOf(query.getToDate().getTime()).toString());	    		
					} else {
						sb.append("date <= ?");
						qargs.add(Long.valueOf(query.getToDate().getTime()).toString());	    		
					}
				}

				if(query.isPushed() != null) {
					if(sb.length() != 0) {
						sb.append(" AND pushed = ?");
						qargs.add(Integer.valueOf(query.isPushed()?1:0).toString());
					} else {
						sb.append("pushed = ?");
						qargs.add(Integer.valueOf(query.isPushed()?1:0).toString());
					}
				}

				// Collect the type conditions
				List<ContextType> types = query.getContextTypes();

				if (types != null) {
					for (ContextType t : types) {
						if(sbtypes.length() != 0) {
							sbtypes.append(" OR type = ?");
							qargs.add(t.toString());
						} else {
							sbtypes.append("type = ?");
							qargs.add(t.toString());
						}
					}
				}

				// Glue type arguments to rest. If more than one type argument
				// enclose with '( .. )' and glue with AND.
				String newselection = "";
				// "OR" appears only once a second type is added. The parentheses keep the AND
				// conditions applying to the whole type group.
				if(sbtypes.toString().contains("OR")) {
					newselection = " (" + sbtypes.toString() + " ) ";
				} else {
					newselection = sbtypes.toString();
				}

				if(!newselection.isEmpty()) {
					if(sb.length() != 0) {
						newselection = sb.toString() + " AND " + newselection;
					}
				} else {
					newselection = sb.toString();
				}


				// Now we can set the selection string
				if(!newselection.isEmpty()) {
					this.selection = newselection;
					// Set arguments
					selectionArgs = new String[qargs.size()];
					qargs.toArray(selectionArgs);
				}
			}
		}

	}
}
