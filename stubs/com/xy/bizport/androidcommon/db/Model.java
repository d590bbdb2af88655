/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.db;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record backed by the JSONObject it is given, not a copy, so edits reach the caller's object.
 */
public class Model {

    protected JSONObject record;

    public Model(JSONObject record) {
        this.record = record;
    }

    public void put(String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJSON() {
        return record;
    }
}
