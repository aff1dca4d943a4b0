package com.intel.context.rules.engine.mapping;

/**
 * Associate the column types in database with the java types supported associate each column type with the java class
 * that will be used to construct the SQL CREATE TABLE statements
 */

public enum ColumnType {
	/**
	 * INTEGER
	 */
	TYPE_INTEGER("INTEGER", Integer.class),
	/**
	 * TEXT
	 */
	TYPE_TEXT("TEXT", String.class),
	/**
	 * BLOB
	 */
	TYPE_BLOB("BLOB", String.class),
	/**
	 * NULL
	 */
	TYPE_NULL("NULL", null),
	/**
	 * INT
	 */
	TYPE_INT("INTEGER", Integer.TYPE);

	/**
	 * Type of column
	 */
	private String name;
	/**
	 * Java class equivalent of field
	 */
	private Class<?> javaType;

	/**
	 * Constructor
	 * 
	 * @param name
	 *            String
	 * @param javaType
	 *            Class
	 */
	ColumnType(String name, Class<?> javaType) {
		this.name = name;
		this.javaType = javaType;
	}

	/**
	 * @return Class javaType
	 */
	public Class<?> getJavaType() {
		return this.javaType;
	}

	/**
	 * Get SQL type according to the java class
	 * 
	 * @param jType
	 *            Class java
	 * @return String SQL data type
	 */
	public static String toSqlType(final Class<?> jType) {
		// Identity checks on Class. Integer.TYPE is primitive int and is distinct from
		// Integer.class.
		if (jType == Integer.class) {
			return TYPE_INTEGER.name;
		} else if (jType == String.class) {
			return TYPE_TEXT.name;
		} else if (jType == Integer.TYPE) {
			return TYPE_INT.name;
		} else if (jType == null) {
			return TYPE_NULL.name;
		}
		// An unsupported type yields an empty string, so the column is declared with no SQL type.
		return "";
	}
}
