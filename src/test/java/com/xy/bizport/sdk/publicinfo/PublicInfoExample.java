/*
 * Runs the public-info entry points end to end against a local HTTP server built from the accounts
 * file, printing each answer instead of asserting on it. It points the number lookup at its
 * numbers file through a system property and starts the SDK with the server's base URL. It then
 * calls each entry point in callback form, waiting on an Answer, and some in blocking form, before
 * stopping the server.
 */
package com.xy.bizport.sdk.publicinfo;

import cn.com.xy.sms.util.ParseManager;

import com.xy.bizport.sdk.SDK;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.publicinfo.TestSDK.Answer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/**
 * The example, which surefire's default run skips: mvn -B test -Dtest=PublicInfoExample
 * Starts the server stand-in and the SDK, calls each entry point and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicInfoExample {

    @Test
    public void run() throws Exception {
        ServerStandIn server = new ServerStandIn(new File("stubs/data/accounts.json"), 0);
        // The lookup reads the file path from this property on every call and throws
        // IllegalStateException when it is unset, so it must be set before any number query.
        System.setProperty(ParseManager.NUMBERS_FILE_PROPERTY, "stubs/data/numbers.json");
        Map<String, String> settings = new HashMap<>();
        settings.put(SDKContext.SERVER_URL, server.getBaseUrl());
        // SDK.start ignores every call after the first in this JVM, so these settings count only
        // if nothing started the SDK earlier.
        SDK.start(RuntimeEnvironment.getApplication(), settings);
        Map<String, String> extend = new HashMap<>();

        // await() waits up to 30 seconds and fails with an assertion if no answer comes.
        Answer<JSONObject> info = new Answer<>();
        PublicInfoService.queryInfoById("1001", extend, info);
        print("queryInfoById(1001)", info.await());
        // The blocking form returns the result directly, or throws RouteException on a non-zero
        // code.
        System.out.println("queryInfoById(1002): " + PublicInfoService.queryInfoById("1002", extend));
        Answer<JSONObject> byNumber = new Answer<>();
        PublicInfoService.queryInfoByNumber("95500", extend, byNumber);
        print("queryInfoByNumber(95500)", byNumber.await());
        System.out.println("queryInfoByNumber(95500): " + PublicInfoService.queryInfoByNumber("95500", extend));
        Answer<JSONObject> withState = new Answer<>();
        PublicInfoService.queryPublicInfoWithFollowState("1002", extend, withState);
        print("queryPublicInfoWithFollowState(1002)", withState.await());
        Answer<JSONArray> menu = new Answer<>();
        PublicInfoService.queryMenu("1001", extend, menu);
        print("queryMenu(1001)", menu.await());
        Answer<Object> follow = new Answer<>();
        PublicInfoService.setFollowed("1001", true, extend, follow);
        print("setFollowed(1001, true)", follow.await());
        System.out.println("completeLogoURL(bank.png): " + PublicInfoService.completeLogoURL("bank.png", extend));
        server.stop();
    }

    private static void print(String call, Answer<?> answer) {
        // Code, message and result are printed as received, so a failing route shows its code here
        // rather than stopping the run.
        System.out.println(call + ": code " + answer.code + ", message '" + answer.message + "', " + answer.result);
    }
}
