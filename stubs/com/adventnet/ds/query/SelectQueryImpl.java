// Stand-in for the host framework's select query: a base table, its select columns, joins and a
// criteria, written out as SQL for the persistence stand-in.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class SelectQueryImpl {

	private final Table table;
	private final List<Column> selectColumns = new ArrayList<>();
	private final List<Join> joins = new ArrayList<>();
	private Criteria criteria;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	public void addJoin(Join join) {
		joins.add(join);
	}

	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	public Criteria getCriteria() {
		return criteria;
	}

	/** The table names the select columns belong to, in their order. */
	public List<String> getTableNames() {
		List<String> tableNames = new ArrayList<>();
		for (Column column : selectColumns) {
			tableNames.add(column.tableName);
		}
		return tableNames;
	}

	public String toSql() {
		StringJoiner columns = new StringJoiner(", ");
		for (Column column : selectColumns) {
			columns.add(column.toSql());
		}
		StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table.tableName);
		for (Join join : joins) {
			sql.append(join.toSql());
		}
		if (criteria != null) {
			sql.append(" WHERE ").append(criteria.sql);
		}
		return sql.toString();
	}
}
