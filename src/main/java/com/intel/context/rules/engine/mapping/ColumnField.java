package com.intel.context.rules.engine.mapping;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * This class is responsible to represent a column being mapped in database for
 * an specific field from an entity.
 * 
 */
public final class ColumnField {
	/**
	 * Name of column
	 */
	private String columnName;
	/**
	 * Class data type
	 */
	private Class<?> type;

	/**
	 * Column Field
	 */
	public ColumnField() {

	}

	/**
	 * Constructor
	 * 
	 * @param colName
	 *            String column name
	 * @param typeClass
	 *            Class javaType
	 */
	public ColumnField(String colName, Class<?> typeClass) {
		this.columnName = colName;
		this.type = typeClass;
	}

	/**
	 * @return String column name
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return Class data type
	 */
	public Class<?> getType() {
		return type;
	}

	/**
	 * Convert java object field into column field meaning
	 * 
	 * @param field
	 *            java object field
	 * @return the column field, or null if the field is not mapped
	 */
	public static ColumnField fromField(final Field field) {
		ColumnField obj = null;
		// This is an identity check, not equals: a field is mapped only when upper-casing its name
		// returns a different String object.
		if (field.getName().toUpperCase(Locale.ENGLISH) != field.getName()) {
			Class<?> fieldType = field.getType();
			// Only String, Integer, int, boolean and enum fields become columns. Any other type
			// makes this return null.
			boolean isSupportedType = (fieldType == String.class
					|| fieldType == Integer.class || fieldType == Integer.TYPE
					|| fieldType == Boolean.TYPE || fieldType.isEnum()) ? true
					: false;
			if (isSupportedType) {
				obj = new ColumnField();
				obj.columnName = field.getName();
				obj.type = field.getType();
			}
		}
		return obj;
	}

	/**
	 * Obtain the value contained in the field object mapped by columnName
	 * 
	 * @param object
	 *            to introspect
	 * @return value of attribute or null
	 * @param <T>
	 *            generic type
	 */
	@SuppressWarnings("unchecked")
	public <T> Object getValue(final T object) {
		Object fieldValue = null;
		// The placeholder column has no backing field, so a fixed non-null value is returned
		// without reflection.
		if (!this.columnName.equals("internal_dummy")) {
			try {
				// Only fields declared on the object's own class are found, not inherited ones. A
				// missing field yields null.
				Field fld = object.getClass().getDeclaredField(
						this.columnName);
				fld.setAccessible(true);
				fieldValue = fld.get(object);
			} catch (Exception e) {
				fieldValue = null;
			}
		} else {
			fieldValue = "";
		}
		return fieldValue;
	}

	/**
	 * Assign the value specified to the field contained in the object mapped by
	 * columnName
	 * 
	 * @param <T>
	 *            Class type
	 * @param object
	 *            to introspect
	 * @param value
	 *            to assign
	 */
	public <T> void setValue(final T object, final Object value) {
		// The row key and the placeholder column are never written back, so the key read from the
		// cursor is discarded. A failure to set a field is logged.
		if (!this.columnName.equals("internal_id")
				&& !this.columnName.equals("internal_dummy")) {
			try {
				Field fld = object.getClass().getDeclaredField(
						this.columnName);
				fld.setAccessible(true);
				fld.set(object, value);
			} catch (Exception e) {
				String msg = "Value for attribute '" + this.columnName
						+ "' can't be set in class '" + object.getClass() + "'";
				Log.w("RulesEngine", msg, e);
				return;
			}
		}
	}
}
