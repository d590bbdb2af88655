/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.generator;

public class IntegerColumn extends Column {

    public IntegerColumn(String name) {
        super(name, "INTEGER");
    }
}
