/*
 * Stand-in for the SDK's common library (com.xy.bizport.androidcommon), which no registry serves:
 * only the members that the public-info module calls.
 */
package com.xy.bizport.androidcommon.route;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Passes on the first call only, from whichever thread makes it.
 */
public class OneTimeRouteCallback<T> implements RouteCallback<T> {

    private final AtomicBoolean called = new AtomicBoolean();

    private final RouteCallback<T> callback;

    public OneTimeRouteCallback(RouteCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void call(int code, String message, T result) {
        if (called.compareAndSet(false, true)) {
            callback.call(code, message, result);
        }
    }
}
