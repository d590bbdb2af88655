/*
 * Static client facade for public account info. Each method packs its arguments into a JSON object
 * with ExportedService.buildParams and navigates to a route path; PublicInfoServiceImpl handles
 * those paths through @Route methods that use the same constants. Callback overloads deliver
 * through SDKCallback, while blocking overloads return the value or throw RouteException or
 * TimeoutException. The key and follow-state constants are shared with the repository and the
 * implementation, and the extend map carries options such as EXT_FROM_CACHE and
 * EXT_COMPAT_TIMEOUT.
 */
package com.xy.bizport.sdk.publicinfo;

import android.util.Log;

import com.xy.bizport.androidcommon.route.RouteException;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.ExportedService;
import com.xy.bizport.sdk.SDKCallback;

import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicInfoService {

    public static final String PATH_INFO_RID = "publicinfo/query/rid";

    public static final String PATH_INFO_NUMBER = "publicinfo/query/number";

    public static final String PATH_INFO_FOLLOWED = "publicinfo/query/followed";

    public static final String PATH_MENU_RID = "publicmenu/query/rid";

    public static final String PATH_FOLLOWED = "publicinfo/followed";

    public static final String PATH_COMPLETE_LOGO = "rcs/complete_logo";

    /**
     * These three ints are stored in the isFollowed column and returned by isFollowed;
     * STATE_UNKNOWN means there is no record or the server gave no state.
     */
    public static final int STATE_FOLLOWED = 1;

    public static final int STATE_UNFOLLOW = 0;

    public static final int STATE_UNKNOWN = -1;

    public static final String KEY_RID = "rid";

    public static final String KEY_NUMBER = "number";

    public static final String KEY_PUBID = "pubId";

    public static final String KEY_FOLLOWED = "followed";

    public static final String KEY_IS_FOLLOWED = "isFollowed";

    public static final String KEY_LOGO_NAME = "logo_name";

    public static final String KEY_NAME = "pubName";

    public static final String KEY_LOGO = "rectLogoName";

    public static final String KEY_TRANSPARENT_LOGO = "circleLogoName";

    /**
     * The implementation checks only that this key is present in extend, and then answers from the
     * memory cache alone.
     */
    public static final String EXT_FROM_CACHE = "INFO_FROM_CACHE";

    /**
     * Milliseconds the number lookup waits for its result; the implementation uses 30000 when the
     * key is absent.
     */
    public static final String EXT_COMPAT_TIMEOUT = "COMPAT_TIMEOUT";

    /**
     * Forwards its arguments unchanged to queryInfoById.
     */
    @Deprecated
    public static void queryPublicInfo(String rid, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        queryInfoById(rid, extend, callback);
    }

    public static void queryInfoById(String rid, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_RID, rid);
        ExportedService.nav(PATH_INFO_RID, data, extend, callback);
    }

    /**
     * Blocking form of the rid lookup; it returns the route's JSON or throws.
     */
    public static JSONObject queryInfoById(String rid, Map<String, String> extend)
            throws RouteException, TimeoutException {
        JSONObject data = ExportedService.buildParams(KEY_RID, rid);
        return ExportedService.nav(PATH_INFO_RID, data, extend);
    }

    public static void queryInfoByNumber(String number, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_NUMBER, number);
        ExportedService.nav(PATH_INFO_NUMBER, data, extend, callback);
    }

    public static JSONObject queryInfoByNumber(String number, Map<String, String> extend)
            throws RouteException, TimeoutException {
        JSONObject data = ExportedService.buildParams(KEY_NUMBER, number);
        return ExportedService.nav(PATH_INFO_NUMBER, data, extend);
    }

    /**
     * The result's isFollowed field is filled from the server when the record has no known state.
     */
    public static void queryPublicInfoWithFollowState(String rid, Map<String, String> extend, SDKCallback<JSONObject> callback) {
        JSONObject data = ExportedService.buildParams(KEY_RID, rid);
        ExportedService.nav(PATH_INFO_FOLLOWED, data, extend, callback);
    }

    public static void queryMenu(String rid, Map<String, String> extend, SDKCallback<JSONArray> callback) {
        JSONObject data = ExportedService.buildParams(KEY_RID, rid);
        ExportedService.nav(PATH_MENU_RID, data, extend, callback);
    }

    /**
     * Sends pubId and the followed flag; the handler chooses the follow or the unfollow endpoint
     * from the flag.
     */
    public static void setFollowed(String pubId, boolean followed, Map<String, String> extend, SDKCallback<Object> callback) {
        JSONObject data = ExportedService.buildParams(KEY_PUBID, pubId, KEY_FOLLOWED, followed);
        ExportedService.nav(PATH_FOLLOWED, data, extend, callback);
    }

    /**
     * On any exception it logs the error and returns logoName exactly as passed.
     */
    public static String completeLogoURL(String logoName, Map<String, String> extend) {
        try {
            JSONObject data = ExportedService.buildParams(KEY_LOGO_NAME, logoName);
            return ExportedService.nav(PATH_COMPLETE_LOGO, data, extend);
        } catch (Exception e) {
            LogManager.e("BIZPORT", "completeLogoURL exception: %s", Log.getStackTraceString(e));
        }
        return logoName;
    }


}
