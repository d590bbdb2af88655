/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.generator;

/**
 * One column of a table: its name, SQL type and constraints.
 */
public class Column {

    private final String name;

    private final String type;

    private boolean primaryKey;

    private boolean notNull;

    private boolean autoIncrement;

    private Long defaultValue;

    protected Column(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public Column primaryKey() {
        primaryKey = true;
        return this;
    }

    public Column notNull() {
        notNull = true;
        return this;
    }

    public Column autoIncrement() {
        autoIncrement = true;
        return this;
    }

    public Column defaultValue(Long value) {
        defaultValue = value;
        return this;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    String toSQL() {
        return name + " " + type
                + (primaryKey ? " PRIMARY KEY" : "")
                + (autoIncrement ? " AUTOINCREMENT" : "")
                + (notNull ? " NOT NULL" : "")
                + (defaultValue != null ? " DEFAULT " + defaultValue : "");
    }
}
