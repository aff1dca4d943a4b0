package com.intel.context.rules.engine.mapping;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for representing an specific table in database with
 * all of its dependencies
 */
public final class EntityTable {

	/**
	 * List with primary columns field
	 */
	private List<ColumnField> primaryKeys = new ArrayList<ColumnField>();
	/**
	 * List with all columns field
	 */
	private List<ColumnField> columns = new ArrayList<ColumnField>();

	/**
	 * java class.
	 */
	private Class<?> entityClass;

	/**
	 * no args constructor.
	 */
	public EntityTable() {
	}

	/**
	 * @return String representing the name of table into database
	 */
	public String getTableName() {
		// For example "com.x.Rule" gives the table name "Rule".
		return simpleName(this.entityClass.getName());
	}

	/**
	 * Grab simple name from class fully qualified name
	 * 
	 * @param fqdName
	 *            Fully qualified name
	 * @return the simple name of the class
	 */
	public static String simpleName(final String fqdName) {
		// A name with no dot is returned whole.
		int lastIndex = fqdName.lastIndexOf(".");
		String qualifierName = fqdName;
		if (lastIndex >= 0) {
			qualifierName = qualifierName.substring(lastIndex + 1);
		}
		return qualifierName;
	}

	/**
	 * @return comma-separated column names
	 */
	public String joinColumnNames() {
		// Columns a and b give "a,b". An empty list gives an empty string.
		String colNames = new String();
		for (int i = 0; i < this.columns.size(); i++) {
			colNames += this.columns.get(i).getColumnName();
			if (i < this.columns.size() - 1) {
				colNames += ",";
			}
		}
		return colNames;
	}

	/**
	 * @return String[] column names followed by the primary key column
	 */
	public String[] getAllColumnNames() {
		// The extra slot holds the key. fromClass always adds internal_id, but a table made with
		// the no-arg constructor has no key, and get(0) throws.
		String[] amColumns = new String[this.columns.size() + 1];
		for (int i = 0; i < amColumns.length - 1; i++) {
			amColumns[i] = this.columns.get(i).getColumnName();
		}
		amColumns[amColumns.length - 1] = this.primaryKeys.get(0)
				.getColumnName();
		return amColumns;
	}

	/**
	 * Builds the where clause matching the given id
	 * 
	 * @param id
	 *            to find
	 * @return String where clause
	 */
	public String idWhereClause(final Object id) {
		String whereClause = "";
		if (this.primaryKeys.size() > 0) {
			// With no key the clause stays empty.
			whereClause = this.primaryKeys.get(0).getColumnName() + "=" + id;
		}
		return whereClause;
	}

	/**
	 * Build an entity from the current cursor row
	 * 
	 * @param cursor
	 *            Cursor
	 * @return entity instance, or null if it can't be created
	 */
	public Object toEntity(final Cursor cursor) {
		Object entity = instantiate();
		if (entity != null) {
			// A copy is used, so adding the key here does not change the columns list.
			List<ColumnField> columnGrid = new ArrayList<ColumnField>(this.columns);
			if (this.primaryKeys.size() > 0) {
				columnGrid.add(this.primaryKeys.get(0));
			}
			for (ColumnField field : columnGrid) {
				// Each column must be present in the cursor. Fields of other types are left at
				// their constructor value.
				if (field.getType().equals(ColumnType.TYPE_INTEGER.getJavaType())
						|| field.getType().equals(ColumnType.TYPE_INT.getJavaType())) {
					field.setValue(
							entity,
							cursor.getInt(cursor.getColumnIndex(field
									.getColumnName())));
				} else if (field.getType().equals(ColumnType.TYPE_TEXT.getJavaType())
						|| field.getType().equals(ColumnType.TYPE_BLOB.getJavaType())) {
					field.setValue(
							entity,
							cursor.getString(cursor.getColumnIndex(field
									.getColumnName())));
				} else if (field.getType().equals(Boolean.TYPE)) {
					field.setValue(entity,
							cursor.getInt(cursor.getColumnIndex(field.getColumnName())) != 0);
				} else if (field.getType().isEnum()) {
					String name = cursor.getString(cursor.getColumnIndex(field.getColumnName()));
					field.setValue(entity, name == null ? null
							: Enum.valueOf((Class) field.getType(), name));
				}
			}
		}
		return entity;
	}

	/**
	 * Creates an instance using the constructor with the fewest parameters
	 * 
	 * @return Object instance of specified class
	 */
	private Object instantiate() {
		Constructor<?>[] constructors = this.entityClass
				.getDeclaredConstructors();
		int constructorIndex = -1;
		int minimalParamCount = 0;
		for (int k = 0; k < constructors.length; k++) {
			Constructor<?> c = constructors[k];
			int paramCount = c.getParameterTypes().length;
			// The constructor with the fewest parameters wins, and the first one found wins a tie.
			// The -1 check makes the first constructor the initial candidate.
			if (minimalParamCount > paramCount || constructorIndex == -1) {
				minimalParamCount = paramCount;
				constructorIndex = k;
			}
		}
		Object entity = null;
		if (constructorIndex >= 0) {
			Constructor<?> c = constructors[constructorIndex];
			try {
				Class<?>[] paramTypes = c.getParameterTypes();
				Object[] params = new Object[paramTypes.length];
				for (int i = 0; i < paramTypes.length; i++) {
					// Boolean and int parameters get false and 0, enums their first constant and
					// Strings the table name, as placeholders the stored columns then replace. Any
					// other parameter type is built with its no-arg constructor, and if that fails
					// the entity is null.
					if (paramTypes[i].equals(Boolean.TYPE)) {
						params[i] = Boolean.FALSE;
					} else if (paramTypes[i].equals(Integer.TYPE)) {
						params[i] = Integer.valueOf(0);
					} else if (paramTypes[i].isEnum()) {
						params[i] = paramTypes[i].getEnumConstants()[0];
					} else if (paramTypes[i].equals(String.class)) {
						params[i] = getTableName();
					} else {
						params[i] = paramTypes[i].newInstance();
					}
				}
				entity = c.newInstance(params);
			} catch (Exception e) {
				e.printStackTrace();
				entity = null;
			}
		}
		return entity;
	}

	/**
	 * @return String CREATE TABLE statement
	 */
	public String toCreateTableSql() {
		StringBuilder createTableQry = new StringBuilder();
		createTableQry.append("CREATE TABLE " + getTableName());
		createTableQry.append(" (");
		if (this.primaryKeys.size() > 0) {
			// For class Rule with String name and int count this gives "CREATE TABLE Rule
			// (internal_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER)". Column
			// order follows getDeclaredFields.
			createTableQry.append(this.primaryKeys.get(0).getColumnName()
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		}
		if (this.columns.size() > 0) {
			for (ColumnField field : columns) {
				createTableQry.append(field.getColumnName() + " "
						+ ColumnType.toSqlType(field.getType()));
				// ColumnField does not override equals, so this finds the same instance. Only the
				// last column gets no trailing comma.
				int idx = this.columns.indexOf(field);
				if (idx < this.columns.size() - 1) {
					createTableQry.append(", ");
				}
			}
		}
		createTableQry.append(")");
		return createTableQry.toString();
	}

	/**
	 * @return List of columns
	 */
	public List<ColumnField> getColumns() {
		// The live list is returned, so changes made by callers alter the table mapping.
		return this.columns;
	}

	/**
	 * @param classType
	 *            class instance
	 * @return EntityTable
	 */
	public static EntityTable fromClass(final Class<?> classType) {
		EntityTable entity = null;
		if (classType.getName() != null) {
			entity = new EntityTable();
			entity.entityClass = classType;
			Class<?> objClass = classType;
			Field[] fields = objClass.getDeclaredFields();
			for (Field field : fields) {
				ColumnField columnField = ColumnField.fromField(field);
				if (columnField != null) {
					entity.columns.add(columnField);
				}
			}
			// The placeholder keeps at least one column besides the key.
			if (entity.columns.size() == 0) {
				String colName = "internal_dummy";
				entity.columns.add(new ColumnField(colName, String.class));
			}
			// Every table gets the integer key internal_id.
			entity.primaryKeys.add(new ColumnField("internal_id",
					Integer.class));
		}
		return entity;
	}

}
