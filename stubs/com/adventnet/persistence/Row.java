// Stand-in for the host framework's Row: the column values of one row of a table.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

	/**
	 * A generated key read from a new row before it is saved. The persistence fills in the value
	 * the database gives the row, and rows that were set to it store that value.
	 */
	static final class GeneratedKey {
		final Row row;
		Object value;

		GeneratedKey(Row row) {
			this.row = row;
		}
	}

	final String tableName;
	final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName) {
		this.tableName = tableName;
	}

	public void set(String columnName, Object value) {
		values.put(columnName, value);
	}

	public Object get(String columnName) {
		if (!values.containsKey(columnName)) {
			values.put(columnName, new GeneratedKey(this));
		}
		return values.get(columnName);
	}
}
