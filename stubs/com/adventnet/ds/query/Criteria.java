// Stand-in for the host framework's Criteria: a column compared with a value (comparator 0 equal,
// 1 not equal), combined with and(); values are bound as SQL parameters.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class Criteria {

	final String tableName;
	final String sql;
	final List<Object> values = new ArrayList<>();

	public Criteria(Column column, Object value, int comparator) {
		tableName = column.tableName;
		sql = column.toSql() + switch (comparator) {
			case 0 -> " = ?";
			case 1 -> " <> ?";
			default -> throw new IllegalArgumentException("Unsupported comparator " + comparator);
		};
		values.add(value);
	}

	private Criteria(Criteria left, Criteria right) {
		tableName = left.tableName;
		sql = "(" + left.sql + ") AND (" + right.sql + ")";
		values.addAll(left.values);
		values.addAll(right.values);
	}

	public Criteria and(Criteria criteria) {
		return new Criteria(this, criteria);
	}

	public String getTableName() {
		return tableName;
	}

	public String toSql() {
		return sql;
	}

	public List<Object> getValues() {
		return values;
	}
}
