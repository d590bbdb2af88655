/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db.generator;

public class TextColumn extends Column {

    public TextColumn(String name) {
        super(name, "TEXT");
    }
}
