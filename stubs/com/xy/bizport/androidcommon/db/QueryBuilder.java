/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db;

import com.xy.bizport.androidcommon.db.criteria.Criteria;

/**
 * A SELECT on the table of the BaseDao that runs it.
 */
public class QueryBuilder {

    private String[] columns = {"*"};

    private Criteria criteria;

    private String orderBy;

    public QueryBuilder select(String... columns) {
        this.columns = columns;
        return this;
    }

    public QueryBuilder where(Criteria criteria) {
        this.criteria = criteria;
        return this;
    }

    public QueryBuilder ascWith(String column) {
        this.orderBy = column + " ASC";
        return this;
    }

    String buildSQL(String tableName) {
        return "SELECT " + String.join(", ", columns) + " FROM " + tableName
                + (criteria != null ? " WHERE " + criteria.getSelection() : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
    }

    String[] getArgs() {
        return criteria != null ? criteria.getArgs(null) : null;
    }
}
