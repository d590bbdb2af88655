/*
 * Route result that carries a public info JSON object and can tell whether that record is older
 * than a given age, going by its updated_at millisecond timestamp.
 */
package com.xy.bizport.sdk.publicinfo;

import com.xy.bizport.androidcommon.route.RouteResult;

import org.json.JSONObject;

public class PublicInfoResult extends RouteResult<JSONObject> {

    public PublicInfoResult(int code, String message) {
        super(code, message);
    }

    public PublicInfoResult(int code, JSONObject result) {
        super(code, result);
    }

    /**
     * A null result or a missing updated_at counts as 0. Example: updated_at 1000, now 5000,
     * duration 3000 gives 4000 > 3000, so the record is expired.
     */
    public boolean isExpired(long duration) {
        JSONObject result = getResult();
        long updatedAt = (result == null ? 0 : result.optLong("updated_at"));
        return (System.currentTimeMillis() - updatedAt > duration);
    }

}
