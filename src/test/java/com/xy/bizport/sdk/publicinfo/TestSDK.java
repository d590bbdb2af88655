/*
 * Shared setup for the public-info tests: one server on the accounts file, the number-lookup
 * property, and SDK.start with the server's URL and CDN_USE_HTTPS set to true. The server is built
 * on the first call only, and SDK.start ignores repeat calls, so every test class talks to the SDK
 * that started first. Answer records a route's first answer and lets a test wait for it.
 */
package com.xy.bizport.sdk.publicinfo;

import static org.junit.Assert.assertTrue;

import cn.com.xy.sms.util.ParseManager;

import com.xy.bizport.sdk.SDK;
import com.xy.bizport.sdk.SDKCallback;
import com.xy.bizport.sdk.internal.service.SDKContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * Starts the server stand-in and the SDK once for all tests: both outlive one Robolectric test.
 */
final class TestSDK {

    static final File ACCOUNTS = new File("stubs/data/accounts.json");

    /**
     * One map shared by every test: a key put into it would change the extend of every later call.
     */
    static final Map<String, String> NO_EXTEND = new HashMap<>();

    static ServerStandIn server;

    static void start() throws Exception {
        // server stays static for the whole JVM; PublicInfoRulesTest replaces it on the same port
        // after stopping it.
        if (server == null) {
            server = new ServerStandIn(ACCOUNTS, 0);
            System.setProperty(ParseManager.NUMBERS_FILE_PROPERTY, "stubs/data/numbers.json");
        }
        // Only the first SDK.start uses these settings; because a replaced server keeps its port,
        // the URL given at that start stays valid.
        Map<String, String> settings = new HashMap<>();
        settings.put(SDKContext.SERVER_URL, server.getBaseUrl());
        settings.put("CDN_USE_HTTPS", "true");
        SDK.start(RuntimeEnvironment.getApplication(), settings);
    }

    static Map<String, String> extend(String key, String value) {
        Map<String, String> extend = new HashMap<>();
        extend.put(key, value);
        return extend;
    }

    /**
     * The first answer of a route.
     */
    static final class Answer<T> implements SDKCallback<T> {

        private final CountDownLatch answered = new CountDownLatch(1);

        int code;

        String message;

        T result;

        @Override
        public synchronized void call(int code, String message, T result) {
            // synchronized together with the count check keeps only the first answer, so a route
            // that answers twice cannot overwrite it.
            if (answered.getCount() > 0) {
                this.code = code;
                this.message = message;
                this.result = result;
                answered.countDown();
            }
        }

        Answer<T> await() throws InterruptedException {
            // A missing answer fails the test through an assertion; returning this allows chains
            // such as answer.await().code.
            assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
            return this;
        }
    }
}
