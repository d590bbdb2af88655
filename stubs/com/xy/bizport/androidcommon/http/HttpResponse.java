/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.http;

/**
 * What a request got back: the HTTP code and body text, or the error that stopped it (code -1).
 */
public class HttpResponse {

    private final int code;

    private final String body;

    private final Exception error;

    HttpResponse(int code, String body, Exception error) {
        this.code = code;
        this.body = body;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    public Exception getError() {
        return error;
    }
}
