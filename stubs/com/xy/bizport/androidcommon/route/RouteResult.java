/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.route;

public class RouteResult<T> {

    private final int code;

    private final String message;

    private final T result;

    public RouteResult(int code, String message) {
        this.code = code;
        this.message = message;
        this.result = null;
    }

    public RouteResult(int code, T result) {
        this.code = code;
        this.message = "";
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
