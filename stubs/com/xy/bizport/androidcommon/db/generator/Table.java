/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.generator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The columns of one table, kept by name: a column added again under the same name replaces the
 * earlier one.
 */
public class Table {

    private final String name;

    private final Map<String, Column> columns = new LinkedHashMap<>();

    public Table(String name) {
        this.name = name;
    }

    public void addColumn(Column column) {
        columns.put(column.getName(), column);
    }

    /**
     * The name of the primary-key column, or null when the table has none.
     */
    public String getPrimaryKey() {
        for (Column column : columns.values()) {
            if (column.isPrimaryKey()) {
                return column.getName();
            }
        }
        return null;
    }

    public boolean hasColumn(String columnName) {
        return columns.containsKey(columnName);
    }

    public String buildTableSQL() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Column column : columns.values()) {
            sql.append(separator).append(column.toSQL());
            separator = ", ";
        }
        return sql.append(")").toString();
    }
}
