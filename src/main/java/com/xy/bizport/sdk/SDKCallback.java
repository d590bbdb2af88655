package com.xy.bizport.sdk;

import com.xy.bizport.androidcommon.route.RouteCallback;

/**
 * The callback that the SDK's callers hand to a route.
 */
public interface SDKCallback<T> extends RouteCallback<T> {
}
