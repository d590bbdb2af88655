/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.criteria;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause whose values go to SQL as parameters. A value of "?" stands for the value of the
 * same column in the record being written.
 */
public class Criteria {

    private static final String RECORD_VALUE = "?";

    private final StringBuilder selection = new StringBuilder();

    private final List<String> columns = new ArrayList<>();

    private final List<Object> values = new ArrayList<>();

    private Criteria(String column, String operator, Object value) {
        selection.append(column).append(' ').append(operator).append(" ?");
        columns.add(column);
        values.add(value);
    }

    public static Criteria equals(String column, Object value) {
        return new Criteria(column, "=", value);
    }

    public static Criteria less(String column, Object value) {
        return new Criteria(column, "<", value);
    }

    public Criteria and(Criteria other) {
        selection.append(" AND ").append(other.selection);
        columns.addAll(other.columns);
        values.addAll(other.values);
        return this;
    }

    public String getSelection() {
        return selection.toString();
    }

    /**
     * The parameters, with each "?" value taken from the record's own column when a record is given.
     */
    public String[] getArgs(JSONObject record) {
        String[] args = new String[values.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = values.get(i);
            if (record != null && RECORD_VALUE.equals(value)) {
                value = record.opt(columns.get(i));
            }
            args[i] = String.valueOf(value);
        }
        return args;
    }
}
