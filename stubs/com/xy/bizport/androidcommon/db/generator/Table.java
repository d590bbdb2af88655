/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.generator;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of one table, in the order added.
 */
public class Table {

    private final String name;

    private final List<Column> columns = new ArrayList<>();

    public Table(String name) {
        this.name = name;
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    /**
     * The name of the primary-key column, or null when the table has none.
     */
    public String getPrimaryKey() {
        for (Column column : columns) {
            if (column.isPrimaryKey()) {
                return column.getName();
            }
        }
        return null;
    }

    public boolean hasColumn(String columnName) {
        for (Column column : columns) {
            if (column.getName().equals(columnName)) {
                return true;
            }
        }
        return false;
    }

    public String buildTableSQL() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Column column : columns) {
            sql.append(separator).append(column.toSQL());
            separator = ", ";
        }
        return sql.append(")").toString();
    }
}
