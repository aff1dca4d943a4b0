package com.intel.context.rules.engine.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.intel.context.rules.engine.store.RuleStore;
import com.intel.context.rules.engine.mapping.ColumnField;
import com.intel.context.rules.engine.mapping.ColumnType;
import com.intel.context.rules.engine.mapping.EntityTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to manipulate table register data
 * 
 * @param <T>
 *            Entity represents column field table
 */
public final class RecordDao<T> {

	/**
	 * DbManager with allowed access to database.
	 */
	private RuleStore dbManager;
	/**
	 * EntityTable represent entity fields on the database
	 */
	private EntityTable table;

	/**
	 * Constructor
	 * 
	 * @param manager
	 *            RuleStore
	 * @param classType
	 *            Class type
	 */
	public RecordDao(RuleStore manager, Class<?> classType) {
		this.dbManager = manager;
		// The column mapping is built once per DAO by reflection over the entity class's own
		// declared fields.
		this.table = EntityTable.fromClass(classType);
	}

	/**
	 * Searches data based on a clause condition
	 * 
	 * @param andWhere
	 *            String whereClause condition without clause where
	 * @return List object
	 */
	public List<T> findAllWhere(final String andWhere) {
		Cursor cursor = null;
		List<T> entities = new ArrayList<T>();
		try {
			String whereClause = andWhere;
			try {
				SQLiteDatabase database = dbManager.getDatabase();
				// A null projection selects every column. The caller's text is used verbatim as
				// the SQL condition, without the WHERE keyword.
				cursor = database.query(table.getTableName(), null,
						whereClause, null, null, null, null);
				entities = this.toList(cursor);
			} catch (Exception e) {
				e.getMessage();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// Every method closes the store in finally, even when the query fails, so each call
			// gets the database again.
			dbManager.close();
		}
		// On any failure this is still the empty list created above, never null.
		return entities;
	}

	/**
	 * Retrieve entity based on a key
	 * 
	 * @param id
	 *            Object key
	 * @return entity object
	 */
	public T findByKey(final Object id) {
		Cursor cursor = null;
		T entity = null;
		try {
			try {
				SQLiteDatabase database = dbManager.getDatabase();
				// With id 7 this gives "internal_id=7". The id is inserted as unquoted text.
				String whereClause = table.idWhereClause(id);
				// The key column is requested last because toEntity also reads it. Without it,
				// getColumnIndex would find no column.
				cursor = database.query(table.getTableName(),
						table.getAllColumnNames(), whereClause, null, null,
						null, null);
				// Only the first matching row is used. With no match the result stays null.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					entity = (T) table.toEntity(cursor);
				}
			} catch (Exception e) {
				e.getMessage();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbManager.close();
		}
		return entity;
	}

	/**
	 * Retrieve all data based on table register
	 * 
	 * @return List object
	 */
	public List<T> findAll() {
		Cursor cursor = null;
		List<T> entities = new ArrayList<T>();
		try {
			try {
				SQLiteDatabase database = dbManager.getDatabase();
				cursor = database.query(table.getTableName(), null, null, null,
						null, null, null);
				entities = this.toList(cursor);
			} catch (Exception e) {
				e.getMessage();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			dbManager.close();
		}
		return entities;
	}

	/**
	 * Insert data into database
	 * 
	 * @param entity
	 *            Object
	 * @return row id of the inserted register, or -1 on failure
	 */
	public int insert(final T entity) {
		int row = -1;
		try {
			SQLiteDatabase database = dbManager.getDatabase();
			ContentValues contentValues = new ContentValues();
			for (ColumnField field : table.getColumns()) {
				// A null field is left out of the values, so that column is not written by this
				// insert.
				Object value = field.<T> getValue(entity);
				if (value == null) {
					continue;
				}
				// Integer and int values are stored as Integer, parsed back from toString. String
				// values are stored as text. The placeholder column gets a non-null value, so an
				// entity with no mapped fields still writes one column.
				if (field.getType().equals(ColumnType.TYPE_INTEGER.getJavaType())
						|| field.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
					contentValues.put(field.getColumnName(),
							Integer.valueOf(value.toString()));
				} else if (field.getType().equals(ColumnType.TYPE_TEXT.getJavaType())
						|| field.getType().equals(ColumnType.TYPE_BLOB.getJavaType())) {
					contentValues.put(field.getColumnName(),
							value.toString());
				} else if (field.getType().equals(Boolean.TYPE)) {
					contentValues.put(field.getColumnName(), (Boolean) value);
				} else if (field.getType().isEnum()) {
					contentValues.put(field.getColumnName(), ((Enum<?>) value).name());
				}
			}
			try {
				// The long row id is narrowed to int. A failed insert yields -1.
				row = (int) database.insert(table.getTableName(),
						table.joinColumnNames(), contentValues);
			} catch (SQLException e) {
			} finally {
				dbManager.close();
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			dbManager.close();
		}
		return row;
	}

	/**
	 * Delete registers based in a where clause
	 * 
	 * @param whereClause
	 *            String
	 * @return boolean value
	 */
	public boolean deleteWhere(final String whereClause) {
		try {
			// The result is true even when no row matched the condition.
			dbManager.getDatabase().delete(table.getTableName(), whereClause,
					null);
			return true;
		} catch (Exception e) {
			e.getMessage();
		} finally {
			dbManager.close();
		}
		return false;
	}

	/**
	 * Convert a cursor object into a list or register plus information of table
	 * database
	 * 
	 * @param cursor
	 *            Cursor object
	 * @return List object
	 */
	private List<T> toList(final Cursor cursor) {
		List<T> recordGrid = new ArrayList<T>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			recordGrid.add((T) table.toEntity(cursor));
			while (cursor.moveToNext()) {
				recordGrid.add((T) table.toEntity(cursor));
			}
		}
		return recordGrid;
	}
}
