/*
 * Checks the successful paths of the public-info entry points through PublicInfoService, served
 * from the accounts data, plus the background update task. Each test calls TestSDK.start() first,
 * so the server and the SDK are shared. Tests that need stored data fetch it themselves before
 * checking. Results are checked both in the answer and directly in a PublicInfoRepository that
 * reads the same database.
 */
package com.xy.bizport.sdk.publicinfo;

import static com.xy.bizport.sdk.publicinfo.TestSDK.NO_EXTEND;
import static com.xy.bizport.sdk.publicinfo.TestSDK.extend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.androidcommon.util.cipher.CipherUtils;
import com.xy.bizport.sdk.internal.SDKDatabaseManager;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.publicinfo.TestSDK.Answer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test an entry point, each through PublicInfoService after the SDK's start.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicInfoServiceTest {

    private PublicInfoRepository repository;

    @Before
    public void setUp() throws Exception {
        TestSDK.start();
        repository = new PublicInfoRepository();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void queryInfoByIdFetchesSavesAndCaches() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // queryPublicInfo is deprecated, hence the suppressed warning; it must answer code 0 and
        // save both the info and one menu row for 1002.
        PublicInfoService.queryPublicInfo("1002", NO_EXTEND, answer);
        assertEquals(0, answer.await().code);
        assertEquals("Example Air", answer.result.getString("pubName"));
        assertEquals("Example Air", repository.queryInfo("1002").getString("pubName"));
        assertEquals(1, repository.queryMenu("1002").length());

        Answer<JSONObject> cached = new Answer<>();
        // EXT_FROM_CACHE must return the name that the first call saved.
        PublicInfoService.queryInfoById("1002", extend(PublicInfoService.EXT_FROM_CACHE, ""), cached);
        assertEquals("Example Air", cached.await().result.getString("pubName"));
    }

    @Test
    public void queryInfoByIdBlocking() throws Exception {
        // The blocking form returns the JSONObject itself; an unknown id surfaces as
        // RouteException with code 301.
        assertEquals("Example Bank", PublicInfoService.queryInfoById("1001", NO_EXTEND).getString("pubName"));
        try {
            PublicInfoService.queryInfoById("9999", NO_EXTEND);
            fail("an unknown account must not answer");
        } catch (RouteException e) {
            assertEquals(301, e.getCode());
        }
    }

    @Test
    public void queryInfoByNumberRenamesTheLookupFields() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        // The asserted keys are the SDK's own field names, not the lookup's (id, name,
        // classifyName and the rest), so the route must rename every field it copies.
        PublicInfoService.queryInfoByNumber("95500", NO_EXTEND, answer);
        JSONObject info = answer.await().result;
        assertEquals(0, answer.code);
        assertEquals("1001", info.getString("pubId"));
        assertEquals("Example Bank", info.getString("pubName"));
        assertEquals("Bank", info.getString("pubType"));
        assertEquals("examplebank", info.getString("weiBoName"));
        assertEquals("bankwx", info.getString("weiXin"));
        assertEquals("bank_c.png", info.getString("circleLogoName"));
        assertEquals("https://bank.example", info.getString("webSite"));

        Answer<JSONObject> cached = new Answer<>();
        // This second lookup, with EXT_FROM_CACHE, must find the account the network lookup just
        // stored.
        PublicInfoService.queryInfoByNumber("95500", extend(PublicInfoService.EXT_FROM_CACHE, ""), cached);
        assertEquals("1001", cached.await().result.getString("pubId"));
    }

    @Test
    public void queryInfoByNumberBlocking() throws Exception {
        assertEquals("bank.png", PublicInfoService.queryInfoByNumber("95500", NO_EXTEND).getString("rectLogoName"));
        try {
            // A number the lookup does not find must throw with 301, not return null.
            PublicInfoService.queryInfoByNumber("12345", NO_EXTEND);
            fail("an unknown number must not answer");
        } catch (RouteException e) {
            assertEquals(301, e.getCode());
        }
    }

    @Test
    public void queryWithFollowStateAsksTheServerAndStoresIt() throws Exception {
        Answer<JSONObject> answer = new Answer<>();
        PublicInfoService.queryPublicInfoWithFollowState("1002", NO_EXTEND, answer);
        // The route asks the server for 1002's follow state, 0 here, and must also store it, as
        // the repository check shows.
        assertEquals(0, answer.await().result.getInt("isFollowed"));
        assertEquals(0, repository.isFollowed("1002"));
    }

    @Test
    public void queryMenuGroupsSubmenusWithTheirActionData() throws Exception {
        Answer<JSONArray> answer = new Answer<>();
        PublicInfoService.queryMenu("1001", NO_EXTEND, answer);
        JSONArray menus = answer.await().result;
        assertEquals(2, menus.length());
        // Two top-level menus come back; the second one's code is 02.
        assertEquals("02", menus.getJSONObject(1).getString("menuCode"));
        JSONArray submenus = menus.getJSONObject(0).getJSONArray("secondmenu");
        assertEquals(2, submenus.length());
        JSONObject website = submenus.getJSONObject(1);
        assertEquals("0102", website.getString("menuCode"));

        // actionData is JSON held as text, so it is parsed before its fields are read.
        JSONObject action = new JSONObject(website.getString("actionData"));
        assertEquals("1001", action.getString("rid"));
        String expected = "{\"type\":\"open_url\",\"url\":\"https:\\/\\/bank.example\\/m\",\"menuName\":\"Website\","
                + "\"publicId\":\"1001\",\"extendVal\":\"\"}";
        // The encoded text is compared exactly, so the key order and the \/ escaping of slashes in
        // the expected string must match what the route builds; the key passed to encodeString is
        // the one the route is expected to use.
        assertEquals(CipherUtils.encodeString(expected, "0123456789ABCDEF"), action.getString("menu_item_action_data"));
    }

    @Test
    public void setFollowedStoresTheFlagOrAnswersTheServerStatus() throws Exception {
        // 1001 is stored first, so setFollowed has a record whose flag it can update.
        PublicInfoService.queryInfoById("1001", NO_EXTEND);
        // true and then false, so the flag is shown to change both ways, in the repository (1 or
        // 0) and in a fresh query's isFollowed.
        for (boolean followed : new boolean[]{true, false}) {
            Answer<Object> answer = new Answer<>();
            PublicInfoService.setFollowed("1001", followed, NO_EXTEND, answer);
            assertEquals(0, answer.await().code);
            int state = followed ? 1 : 0;
            assertEquals(state, repository.isFollowed("1001"));
            assertEquals(state, PublicInfoService.queryInfoById("1001", NO_EXTEND).getInt("isFollowed"));
        }

        Answer<Object> unknown = new Answer<>();
        PublicInfoService.setFollowed("9999", true, NO_EXTEND, unknown);
        // For an unknown account, the server's status 404 and its description are passed through
        // unchanged as code and message.
        assertEquals(404, unknown.await().code);
        assertEquals("no account 9999", unknown.message);
    }

    @Test
    public void completeLogoURL() {
        // TestSDK sets CDN_USE_HTTPS to true, so a bare file name gets an https CDN prefix, while
        // a full URL comes back unchanged.
        assertEquals("https://down2.cdn.example/publicnum/upload/bank.png",
                PublicInfoService.completeLogoURL("bank.png", NO_EXTEND));
        assertEquals("http://logo.example/a.png", PublicInfoService.completeLogoURL("http://logo.example/a.png", NO_EXTEND));
    }

    @Test
    public void updateTaskRefreshesOutdatedRecordsInOneBatch() throws Exception {
        PublicInfoService.queryInfoById("1001", NO_EXTEND);
        PublicInfoService.queryInfoById("1002", NO_EXTEND);
        // The follow flag is set so the test can check that the refresh keeps it.
        repository.setFollowed("1001", true);
        // updated_at 0 makes both rows outdated for any positive interval, and "stale" shows
        // whether the refresh rewrote pubName.
        SDKDatabaseManager.getInstance().getDatabase().execSQL(
                "UPDATE tb_public_info SET pubName = ?, updated_at = ? WHERE rid IN (?, ?)",
                new Object[]{"stale", 0, "1001", "1002"});
        PublicInfoUpdateTask task = new PublicInfoUpdateTask(SDKContext.getInstance(), repository);
        assertEquals(2, repository.queryOutdatedInfo(task.getInterval()).size());

        // execute() is called directly rather than scheduled. Afterwards the names are restored,
        // 1001's flag is still 1, its two menu rows are back, and no row is outdated.
        assertTrue(task.execute());
        assertEquals("Example Bank", repository.queryInfo("1001").getString("pubName"));
        assertEquals("Example Air", repository.queryInfo("1002").getString("pubName"));
        assertEquals(1, repository.isFollowed("1001"));
        assertEquals(2, repository.queryMenu("1001").length());
        assertTrue(repository.queryOutdatedInfo(task.getInterval()).isEmpty());
    }

    @Test
    public void startRunsTheUpdateTask() throws Exception {
        SharedPreferences preferences = SDKContext.getInstance().getPreferences();
        long deadline = System.currentTimeMillis() + 10 * 1000;
        // SDK.start starts the update task. It writes PublicInfoUpdate_RUNTIME only after a
        // successful run, so the test polls every 10 ms, for up to 10 seconds, until that time
        // appears.
        while (preferences.getLong("PublicInfoUpdate_RUNTIME", 0) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(preferences.getLong("PublicInfoUpdate_RUNTIME", 0) > 0);
    }
}
