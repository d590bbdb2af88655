/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.util;

import java.util.Map;

public class MapUtils {

    /**
     * def when the map or the key is absent or the value is not a number.
     */
    public static long getLong(Map<String, ?> map, String key, long def) {
        Object value = (map == null ? null : map.get(key));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? def : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
