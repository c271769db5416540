// Stand-in for the host framework's DataObject: rows grouped by table, with the rows added and
// updated since it was read, which the persistence writes.
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

	private final Map<String, List<Row>> tables = new LinkedHashMap<>();
	final List<Row> addedRows = new ArrayList<>();
	final List<Row> updatedRows = new ArrayList<>();

	void load(Row row) {
		tables.computeIfAbsent(row.tableName, name -> new ArrayList<>()).add(row);
	}

	public boolean containsTable(String tableName) {
		return tables.containsKey(tableName);
	}

	public Row getRow(String tableName) {
		List<Row> rows = tables.get(tableName);
		return rows == null ? null : rows.get(0);
	}

	public Row getFirstRow(String tableName) {
		return getRow(tableName);
	}

	public Iterator<Row> getRows(String tableName) {
		return tables.getOrDefault(tableName, Collections.emptyList()).iterator();
	}

	public void addRow(Row row) {
		load(row);
		addedRows.add(row);
	}

	public void updateRow(Row row) {
		if (!updatedRows.contains(row)) {
			updatedRows.add(row);
		}
	}
}
