package com.xy.bizport.sdk.internal.net;

import com.xy.bizport.androidcommon.http.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTTP response read as JSON: a success is a 2xx answer whose body is a JSON object.
 */
public class JSONResponse {

    private final JSONObject body;

    private final String message;

    private JSONResponse(JSONObject body, String message) {
        this.body = body;
        this.message = message;
    }

    public static JSONResponse from(HttpResponse response) {
        if (response.getError() != null) {
            return new JSONResponse(null, String.valueOf(response.getError()));
        }
        if (response.getCode() < 200 || response.getCode() > 299) {
            return new JSONResponse(null, "HTTP " + response.getCode());
        }
        try {
            return new JSONResponse(new JSONObject(response.getBody()), "");
        } catch (JSONException e) {
            return new JSONResponse(null, "not a JSON body: " + e.getMessage());
        }
    }

    public boolean isSuccess() {
        return body != null;
    }

    public JSONObject body() {
        return body;
    }

    /**
     * The body's status, 0 when it has none or the request failed.
     */
    public int status() {
        return body == null ? 0 : body.optInt("status");
    }

    /**
     * The body's description, or why the request failed.
     */
    public String description() {
        return body == null ? message : body.optString("description");
    }

    /**
     * Why the request failed; empty on success.
     */
    public String message() {
        return message;
    }
}
