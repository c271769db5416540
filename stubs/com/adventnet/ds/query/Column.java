// Stand-in for the host framework's query Column: a column of a named table ("*" for all).
package com.adventnet.ds.query;

public class Column {

	final String tableName;
	final String columnName;

	public Column(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public static Column getColumn(String tableName, String columnName) {
		return new Column(tableName, columnName);
	}

	String toSql() {
		return tableName + "." + columnName;
	}
}
