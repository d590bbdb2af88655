/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.route;

public interface RouteCallback<T> {

    void call(int code, String message, T result);
}
