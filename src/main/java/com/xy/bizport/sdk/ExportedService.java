/*
 * Dispatches a path string to a handler method found by reflection on registered components, and
 * offers both a callback form and a blocking form of the call. register() fills two concurrent
 * maps keyed by path: one holds the Method and the other holds the object it is invoked on. The
 * callback nav() reads both maps. The blocking nav() wraps the callback one and waits on a latch.
 * A path has no route until register() has run for its component, so an earlier nav() answers
 * CODE_NO_ROUTE.
 */
package com.xy.bizport.sdk;

import com.xy.bizport.androidcommon.route.OneTimeRouteCallback;
import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.annotation.Route;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes a path to the @Route method registered for it, with (data, extend, callback).
 */
public class ExportedService {

    /**
     * Answered through the callback when no method is registered for the path; the blocking nav()
     * turns it into a RouteException with this code.
     */
    public static final int CODE_NO_ROUTE = 404;

    /**
     * Answered when the handler throws or cannot be invoked.
     */
    public static final int CODE_ROUTE_FAILED = 500;

    /**
     * Longer than the number lookup's default wait of 30 seconds.
     */
    private static final long NAV_TIMEOUT_MILLIS = 40 * 1000;

    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();

    private static final Map<String, Object> TARGETS = new ConcurrentHashMap<>();

    /**
     * Registers each @Route method of the component; a path registered again goes to the newer one.
     */
    public static void register(Object component) {
        // getMethods() yields only public methods, inherited ones included, so a @Route on a
        // non-public method is never registered.
        for (Method method : component.getClass().getMethods()) {
            Route route = method.getAnnotation(Route.class);
            if (route != null) {
                // The target is stored before the method, so a nav() that finds the method, which
                // it looks up first, finds a component stored for that path.
                TARGETS.put(route.value(), component);
                METHODS.put(route.value(), method);
            }
        }
    }

    /**
     * A JSONObject of key, value pairs.
     */
    public static JSONObject buildParams(Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            // The condition i + 1 < length stops at the last full pair, so an odd trailing key is
            // dropped: ("a", 1, "b") gives {"a":1}.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Keys pass through String.valueOf(Object), so a null key becomes the text "null".
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // put's checked JSONException is rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
        return params;
    }

    /**
     * Every failure here is reported through the callback rather than thrown, and each failure
     * path calls it once; on success, the handler alone decides when and how often to answer.
     */
    public static <T> void nav(String path, JSONObject data, Map<String, String> extend, SDKCallback<T> callback) {
        Method method = METHODS.get(path);
        if (method == null) {
            callback.call(CODE_NO_ROUTE, "no route for " + path, null);
            return;
        }
        try {
            // The handler receives the three arguments in this order, so its parameters must match
            // (JSONObject, Map, callback).
            method.invoke(TARGETS.get(path), data, extend, callback);
        } catch (InvocationTargetException e) {
            // getCause() is the exception the handler itself threw, so the message is that
            // exception's text rather than the reflection wrapper's.
            callback.call(CODE_ROUTE_FAILED, String.valueOf(e.getCause()), null);
        } catch (IllegalAccessException e) {
            callback.call(CODE_ROUTE_FAILED, e.toString(), null);
        }
    }

    /**
     * Waits for the route's first answer: its result on code 0, else a RouteException.
     */
    @SuppressWarnings("unchecked")
    public static <T> T nav(String path, JSONObject data, Map<String, String> extend)
            throws RouteException, TimeoutException {
        final CountDownLatch answered = new CountDownLatch(1);
        // Slots for code, message and result, written before countDown(); the latch's
        // happens-before rule lets this thread read them after await() returns.
        final Object[] answer = new Object[3];
        final OneTimeRouteCallback<T> first = new OneTimeRouteCallback<>(new RouteCallback<T>() {
            @Override
            public void call(int code, String message, T result) {
                answer[0] = code;
                answer[1] = message;
                answer[2] = result;
                answered.countDown();
            }
        });
        // A route that answers synchronously does so before await() starts, which is fine because
        // the latch is then already at zero.
        nav(path, data, extend, first::call);
        try {
            // A false return means no answer came within the 40 seconds.
            if (!answered.await(NAV_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("no answer from " + path);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers further up can still see it, and the
            // interruption is then reported as a timeout.
            Thread.currentThread().interrupt();
            throw new TimeoutException("interrupted waiting for " + path);
        }
        // answer[0] is always set here, because the latch opens only after the assignments; code 0
        // is success, and any other code, CODE_NO_ROUTE included, is thrown.
        if ((Integer) answer[0] != 0) {
            throw new RouteException((Integer) answer[0], (String) answer[1]);
        }
        // The cast to T is erased, so a result of the wrong type fails only where the caller uses
        // it.
        return (T) answer[2];
    }
}
