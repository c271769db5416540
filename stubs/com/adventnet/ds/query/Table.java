// Stand-in for the host framework's query Table: the name of the table a query starts from.
package com.adventnet.ds.query;

public class Table {

	final String tableName;

	public Table(String tableName) {
		this.tableName = tableName;
	}
}
