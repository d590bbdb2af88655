package com.xy.bizport.sdk.internal.service;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.RequestMethod;

/**
 * A request to a path of the SDK's server, whose base URL is the SERVER_URL setting.
 */
public class SDKHttpRequestV2 extends HttpRequest {

    public SDKHttpRequestV2(String path, RequestMethod method) {
        super(SDKContext.getInstance().getConfig(SDKContext.SERVER_URL) + path, method);
    }

    /**
     * The flag is accepted for the callers that pass it; no request is built differently for it.
     */
    public SDKHttpRequestV2(String path, RequestMethod method, boolean flag) {
        this(path, method);
    }
}
