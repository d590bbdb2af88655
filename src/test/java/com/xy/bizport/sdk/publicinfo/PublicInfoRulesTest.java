/*
 * Checks the failure branches of the public-info routes and the retry rule of SDKScheduledTask.
 * Each test first calls TestSDK.start(), which reuses one server and one started SDK. The expected
 * codes are asserted as plain numbers: 301 for misses, 11 when the server cannot be reached, and
 * CODE_NO_ROUTE for an unknown path. A fresh PublicInfoRepository reads the stored state directly,
 * so tests can check what a route saved or left out.
 */
package com.xy.bizport.sdk.publicinfo;

import static com.xy.bizport.sdk.publicinfo.TestSDK.NO_EXTEND;
import static com.xy.bizport.sdk.publicinfo.TestSDK.extend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKScheduledTask;
import com.xy.bizport.sdk.publicinfo.TestSDK.Answer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;

/**
 * The branches and rules that the entry points rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicInfoRulesTest {

    private PublicInfoRepository repository;

    @Before
    public void setUp() throws Exception {
        TestSDK.start();
        repository = new PublicInfoRepository();
    }

    @Test
    public void missesAnswerNotFound() throws Exception {
        Answer<JSONObject> byRid = new Answer<>();
        // EXT_FROM_CACHE is passed for the id and the number lookups; the menu query for 9999 uses
        // no extend.
        PublicInfoService.queryInfoById("7777", extend(PublicInfoService.EXT_FROM_CACHE, ""), byRid);
        assertEquals(301, byRid.await().code);

        Answer<JSONObject> byNumber = new Answer<>();
        PublicInfoService.queryInfoByNumber("95500", extend(PublicInfoService.EXT_FROM_CACHE, ""), byNumber);
        assertEquals(301, byNumber.await().code);

        Answer<JSONArray> menu = new Answer<>();
        PublicInfoService.queryMenu("9999", NO_EXTEND, menu);
        assertEquals(301, menu.await().code);
    }

    @Test
    public void aMenuMissingARequiredColumnRollsBackItsInfo() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        PublicInfoService.queryInfoById("1003", NO_EXTEND, answer);
        // After the 301, no info for 1003 may remain stored, so saving the info and its menu must
        // succeed or fail together.
        assertEquals(301, answer.await().code);
        assertNull(repository.queryInfo("1003"));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesCode11AndStoresNoFollowState() throws Exception {
        // 1004 is fetched while the server is still up, so the follow-state query below has stored
        // info to answer with.
        PublicInfoService.queryInfoById("1004", NO_EXTEND);
        // The port is kept so the finally block can bring a server back on the same address; the
        // started SDK's SERVER_URL cannot change, because SDK.start ignores later calls.
        int port = TestSDK.server.getPort();
        TestSDK.server.stop();
        try {
            Answer<JSONObject> info = new Answer<>();
            PublicInfoService.queryInfoById("8888", NO_EXTEND, info);
            // 8888 was never fetched, so the route must reach the stopped server.
            assertEquals(11, info.await().code);

            Answer<Object> follow = new Answer<>();
            PublicInfoService.setFollowed("1004", true, NO_EXTEND, follow);
            assertEquals(11, follow.await().code);

            Answer<JSONObject> withState = new Answer<>();
            PublicInfoService.queryPublicInfoWithFollowState("1004", NO_EXTEND, withState);
            // The stored info still answers, but without isFollowed, and the repository's -1 shows
            // that no state was written.
            assertFalse(withState.await().result.has("isFollowed"));
            assertEquals(-1, repository.isFollowed("1004"));
        } finally {
            // TestSDK.server is shared by every later test, so it is replaced even when an
            // assertion fails.
            TestSDK.server = new ServerStandIn(TestSDK.ACCOUNTS, port);
        }
    }

    @Test
    public void anUnknownPathAnswersAnError() throws Exception {
        Answer<Object> answer = new Answer<>();
        // No component registers this path, so nav() answers without invoking anything.
        ExportedService.nav("no/such/path", new JSONObject(), NO_EXTEND, answer);
        assertEquals(ExportedService.CODE_NO_ROUTE, answer.await().code);
        try {
            ExportedService.nav("no/such/path", new JSONObject(), NO_EXTEND);
            fail("an unknown path must not answer");
        } catch (RouteException e) {
            assertEquals(ExportedService.CODE_NO_ROUTE, e.getCode());
        }
    }

    @Test
    public void aFailedScheduledRunIsRetried() throws Exception {
        // A count of two makes the first execute() return false and the second return true. The
        // second run can only come from the 1 ms retry, since the hour-long interval is far past
        // the 10-second wait.
        final CountDownLatch runs = new CountDownLatch(2);
        // No TEST_INTERVAL setting exists, so getInterval() falls back to the hour given here.
        SDKScheduledTask task = new SDKScheduledTask(SDKContext.getInstance(), Schedulers.net(), 60 * 60 * 1000) {
            @Override
            protected String getIntervalKey() {
                return "TEST_INTERVAL";
            }

            @Override
            protected String getLastRunKey() {
                return "TEST_RUNTIME";
            }

            @Override
            protected boolean execute() {
                runs.countDown();
                return runs.getCount() == 0;
            }
        };
        // retryInterval starts equal to the hour passed in, so it must be shortened for the retry
        // to happen within the wait.
        task.setRetryInterval(1);
        // With no TEST_RUNTIME time stored, start() computes a delay of 0 and the first run
        // happens at once.
        task.start();
        assertTrue(runs.await(10, TimeUnit.SECONDS));
    }
}
