// Stand-in for the host framework's persistence service: hands every call on to an H2 database
// over JDBC, values bound as parameters. The system property pamai.jdbc.url names the database
// (an in-memory one by default); the tables are created from pamai-schema.sql on first use.
package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Runs each call as SQL over a new JDBC connection to the database named by pamai.jdbc.url, with
 * values bound as parameters; the first connection also runs pamai-schema.sql, and connect() is
 * synchronized so that happens once. add() inserts a DataObject's added rows, and update() also
 * writes its updated rows by primary key, in one transaction, then clears both lists so a second
 * save does not repeat them. get() splits each result row by source table and drops a table whose
 * columns are all null. An insert writes database-generated keys into the row's GeneratedKey
 * placeholders, so later rows holding the same placeholder bind that key.
 */
public class Persistence implements ReadOnlyPersistence {

	private final String url = System.getProperty("pamai.jdbc.url", "jdbc:h2:mem:pamai;DB_CLOSE_DELAY=-1");
	private boolean schemaCreated = false;

	private synchronized Connection connect() throws SQLException {
		Connection con = DriverManager.getConnection(url);
		if (!schemaCreated) {
			try (Statement statement = con.createStatement()) {
				statement.execute("RUNSCRIPT FROM 'classpath:/pamai-schema.sql'");
			}
			schemaCreated = true;
		}
		return con;
	}

	public DataObject constructDataObject() {
		return new DataObject();
	}

	public DataObject add(DataObject dataObject) throws DataAccessException {
		return save(dataObject, false);
	}

	public DataObject update(DataObject dataObject) throws DataAccessException {
		return save(dataObject, true);
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		SelectQueryImpl query = new SelectQueryImpl(new Table(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "*"));
		query.setCriteria(criteria);
		return get(query);
	}

	/** Each table's columns of a result row make one row of that table; a table that matched nothing adds none. */
	public DataObject get(SelectQueryImpl query) throws DataAccessException {
		List<String> tableNames = query.getTableNames();
		Criteria criteria = query.getCriteria();
		DataObject dataObject = new DataObject();
		try (Connection con = connect(); PreparedStatement statement = con.prepareStatement(query.toSql())) {
			bind(statement, criteria == null ? Collections.emptyList() : criteria.getValues());
			try (ResultSet result = statement.executeQuery()) {
				ResultSetMetaData meta = result.getMetaData();
				String[] columnTables = new String[meta.getColumnCount() + 1];
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String resultTable = meta.getTableName(i);
					columnTables[i] = tableNames.stream().filter(resultTable::equalsIgnoreCase).findFirst().orElse(resultTable);
				}
				while (result.next()) {
					Map<String, Row> rows = new LinkedHashMap<>();
					Map<String, Boolean> matched = new LinkedHashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						Object value = result.getObject(i);
						rows.computeIfAbsent(columnTables[i], Row::new).set(meta.getColumnLabel(i), value);
						matched.merge(columnTables[i], value != null, Boolean::logicalOr);
					}
					rows.forEach((tableName, row) -> {
						if (matched.get(tableName)) {
							dataObject.load(row);
						}
					});
				}
			}
		} catch (SQLException exception) {
			throw new DataAccessException(exception.getMessage(), exception);
		}
		return dataObject;
	}

	public void delete(Criteria criteria) throws DataAccessException {
		try (Connection con = connect()) {
			execute(con, "DELETE FROM " + criteria.getTableName() + " WHERE " + criteria.toSql(), criteria.getValues());
		} catch (SQLException exception) {
			throw new DataAccessException(exception.getMessage(), exception);
		}
	}

	private DataObject save(DataObject dataObject, boolean writeUpdatedRows) throws DataAccessException {
		try (Connection con = connect()) {
			con.setAutoCommit(false);
			for (Row row : dataObject.addedRows) {
				insert(con, row);
			}
			if (writeUpdatedRows) {
				for (Row row : dataObject.updatedRows) {
					writeBack(con, row);
				}
			}
			con.commit();
			dataObject.addedRows.clear();
			dataObject.updatedRows.clear();
		} catch (SQLException exception) {
			throw new DataAccessException(exception.getMessage(), exception);
		}
		return dataObject;
	}

	/** The row's own generated keys are left to the database, then filled in from it. */
	private void insert(Connection con, Row row) throws SQLException {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		List<String> generated = new ArrayList<>();
		row.values.forEach((column, value) -> {
			if (value instanceof Row.GeneratedKey && ((Row.GeneratedKey) value).row == row) {
				generated.add(column);
			} else {
				columns.add(column);
				values.add(value);
			}
		});
		String sql = "INSERT INTO " + row.tableName + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
		try (PreparedStatement statement = con.prepareStatement(sql, generated.toArray(new String[0]))) {
			bind(statement, values);
			statement.executeUpdate();
			try (ResultSet keys = statement.getGeneratedKeys()) {
				if (keys.next()) {
					for (int i = 0; i < generated.size(); i++) {
						Row.GeneratedKey key = (Row.GeneratedKey) row.values.get(generated.get(i));
						key.value = keys.getObject(i + 1);
						row.values.put(generated.get(i), key.value);
					}
				}
			}
		}
	}

	/** Writes the row's values to the row with the same primary key. */
	private void writeBack(Connection con, Row row) throws SQLException {
		List<String> keyColumns = new ArrayList<>();
		try (ResultSet keys = con.getMetaData().getPrimaryKeys(null, null, row.tableName.toUpperCase(Locale.ROOT))) {
			while (keys.next()) {
				keyColumns.add(keys.getString("COLUMN_NAME"));
			}
		}
		List<String> assignments = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		row.values.forEach((column, value) -> {
			if (!keyColumns.contains(column)) {
				assignments.add(column + " = ?");
				values.add(value);
			}
		});
		List<String> conditions = new ArrayList<>();
		for (String keyColumn : keyColumns) {
			conditions.add(keyColumn + " = ?");
			values.add(row.values.get(keyColumn));
		}
		execute(con, "UPDATE " + row.tableName + " SET " + String.join(", ", assignments) + " WHERE " + String.join(" AND ", conditions), values);
	}

	private static void execute(Connection con, String sql, List<Object> values) throws SQLException {
		try (PreparedStatement statement = con.prepareStatement(sql)) {
			bind(statement, values);
			statement.executeUpdate();
		}
	}

	private static void bind(PreparedStatement statement, List<Object> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof Row.GeneratedKey) {
				value = ((Row.GeneratedKey) value).value;
			}
			if (value instanceof InputStream) {
				statement.setBinaryStream(i + 1, (InputStream) value);
			} else {
				statement.setObject(i + 1, value);
			}
		}
	}
}
