// Stand-in for the host framework's Join: joins a referenced table on column pairs; join type 1 is
// a left join, any other an inner join.
package com.adventnet.ds.query;

import java.util.StringJoiner;

public class Join {

	final String baseTableName;
	final String referencedTableName;
	final String[] baseTableColumns;
	final String[] referencedTableColumns;
	final int joinType;

	public Join(String baseTableName, String referencedTableName, String[] baseTableColumns, String[] referencedTableColumns, int joinType) {
		this.baseTableName = baseTableName;
		this.referencedTableName = referencedTableName;
		this.baseTableColumns = baseTableColumns;
		this.referencedTableColumns = referencedTableColumns;
		this.joinType = joinType;
	}

	String toSql() {
		StringJoiner on = new StringJoiner(" AND ");
		for (int i = 0; i < baseTableColumns.length; i++) {
			on.add(baseTableName + "." + baseTableColumns[i] + " = " + referencedTableName + "." + referencedTableColumns[i]);
		}
		return (joinType == 1 ? " LEFT JOIN " : " INNER JOIN ") + referencedTableName + " ON " + on;
	}
}
