/*
 * Route handlers behind PublicInfoService. A rid lookup checks a 100-entry LRU cache, then the
 * local database through PublicInfoRepository, then the server through PublicInfoUpdateTask, doing
 * the slow stages on scheduler threads. A number lookup checks its own LRU cache and then calls
 * ParseManager, blocking on a latch. Results go to the caller through a OneTimeRouteCallback
 * wrapper. A cached answer can be delivered at once while a refresh continues in the background.
 * Follow-state calls go over HTTP and write the outcome back to the repository and caches.
 */
package com.xy.bizport.sdk.publicinfo;

import android.util.LruCache;

import cn.com.xy.sms.util.ParseManager;
import cn.com.xy.sms.util.SdkCallBack;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.route.OneTimeRouteCallback;
import com.xy.bizport.androidcommon.route.RouteCallback;
import com.xy.bizport.androidcommon.route.RouteResult;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.androidcommon.util.MapUtils;
import com.xy.bizport.sdk.SDKCallback;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.annotation.Component;
import com.xy.bizport.sdk.annotation.Route;
import com.xy.bizport.sdk.internal.net.JSONResponse;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Component
public class PublicInfoServiceImpl {

    /**
     * Config key for the maximum age in milliseconds before a record is refreshed; the default is
     * 1*24*60*60*1000 = 86,400,000, one day.
     */
    private static final String PUBINFO_UPDATE_CYCLE = "PUBINFO_UPDATE_CYCLE";

    private static final String URL_FOLLOW_ENTERPRISE = "/rcs/follow";

    private static final String URL_UNFOLLOW_ENTERPRISE = "/rcs/unfollow";

    private static final String URL_FOLLOW_STATE = "/rcs/isfollowed";

    /**
     * Returned both for a miss in cache-only mode and when the server gives no record.
     */
    private static final int CODE_PUBINFO_NOT_EXIST = 301;

    private static final String PU_CDN = "down2.cdn.example/publicnum/upload/";

    /**
     * The HTTP and HTTPS prefixes are chosen by the CDN_USE_HTTPS setting in completeLogoURL.
     */
    private static final String PU_CDN_HTTP = "http://" + PU_CDN;

    private static final String PU_CDN_HTTPS = "https://" + PU_CDN;

    private SDKContext context;

    /**
     * Keyed by rid. setFollowed removes an entry here so that the next lookup reads the updated
     * database.
     */
    private LruCache<String, PublicInfoResult> ridCache;

    /**
     * Keyed by phone number; filled both by queryInfoByNumber and inside the ParseManager
     * callback.
     */
    private LruCache<String, PublicInfoResult> numberCache;

    private PublicInfoRepository infoRepository;

    private PublicInfoUpdateTask infoUpdateTask;

    /**
     * Starts the update task at once, and the task shares this instance's repository.
     */
    public PublicInfoServiceImpl(SDKContext context) {
        this.ridCache = new LruCache<>(100);
        this.numberCache = new LruCache<>(100);
        this.context = context;
        this.infoRepository = new PublicInfoRepository();
        this.infoUpdateTask = new PublicInfoUpdateTask(context, this.infoRepository);
        this.infoUpdateTask.start();
    }

    @Route(PublicInfoService.PATH_INFO_RID)
    public void queryInfoByRid(final JSONObject data, final Map<String, String> extend, RouteCallback<JSONObject> callback) {
        final String rid = data.optString(PublicInfoService.KEY_RID);
        final RouteCallback<JSONObject> oneTimeCallback = new OneTimeRouteCallback<>(callback);
        final long updateCycle = context.getConfigLong(PUBINFO_UPDATE_CYCLE, 1 * 24 * 60 * 60 * 1000);
        // Only the presence of the key matters; its value is ignored.
        final boolean onlyFromCache = extend.containsKey(PublicInfoService.EXT_FROM_CACHE);
        PublicInfoResult result = ridCache.get(rid);
        if (result == null && onlyFromCache) {
            oneTimeCallback.call(CODE_PUBINFO_NOT_EXIST, "public info not exist", null);
        } else if (result != null) {
            oneTimeCallback.call(result.getCode(), result.getMessage(), result.getResult());
            // Cache-only mode or a fresh entry ends the lookup here; otherwise the refresh below
            // runs after the stale answer has been sent.
            if (onlyFromCache || !result.isExpired(updateCycle)) {
                return;
            }
        }
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the net scheduler. A database record is cached and delivered, and a
                // fresh one ends the run without a server call.
                JSONObject record = infoRepository.queryInfo(rid);
                if (record != null) {
                    PublicInfoResult result = new PublicInfoResult(0, record);
                    oneTimeCallback.call(result.getCode(), result.getMessage(), result.getResult());
                    ridCache.put(rid, result);
                    if (!result.isExpired(updateCycle)) {
                        return;
                    }
                }
                try {
                    // Reached when the record is missing or stale; a null from the server yields
                    // code 301 and leaves the cache untouched.
                    record = infoUpdateTask.requestPublicInfoByRId(rid);
                    PublicInfoResult result;
                    if (record != null) {
                        result = new PublicInfoResult(0, record);
                        ridCache.put(rid, result);
                    } else {
                        result = new PublicInfoResult(CODE_PUBINFO_NOT_EXIST, "public info not exist");
                    }
                    oneTimeCallback.call(result.getCode(), result.getMessage(), result.getResult());
                } catch (Exception e) {
                    // Any failure in the server fetch is reported with code 11 and the exception's
                    // message.
                    oneTimeCallback.call(11, e.getMessage(), null);
                }
            }
        });
    }

    @Route(PublicInfoService.PATH_INFO_NUMBER)
    public void queryInfoByNumber(final JSONObject data, final Map<String, String> extend, RouteCallback<JSONObject> callback) {
        final String number = data.optString(PublicInfoService.KEY_NUMBER);
        final RouteCallback<JSONObject> oneTimeCallback = new OneTimeRouteCallback<>(callback);
        final long updateCycle = context.getConfigLong(PUBINFO_UPDATE_CYCLE, 1 * 24 * 60 * 60 * 1000);
        final boolean onlyFromCache = extend.containsKey(PublicInfoService.EXT_FROM_CACHE);
        PublicInfoResult result = numberCache.get(number);
        if (result == null && onlyFromCache) {
            oneTimeCallback.call(CODE_PUBINFO_NOT_EXIST, "public info not exist", null);
            return;
        }
        if (result != null) {
            oneTimeCallback.call(result.getCode(), result.getMessage(), result.getResult());
            if (onlyFromCache || !result.isExpired(updateCycle)) {
                return;
            }
        }
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                // Calls the private two-argument overload, which blocks this scheduler thread for
                // up to the compat timeout.
                JSONObject info = queryInfoByNumber(number, extend);
                PublicInfoResult result;
                if (info != null) {
                    result = new PublicInfoResult(0, info);
                    numberCache.put(number, result);
                } else {
                    result = new PublicInfoResult(CODE_PUBINFO_NOT_EXIST, "public info not exist");
                }
                oneTimeCallback.call(result.getCode(), result.getMessage(), result.getResult());
            }
        });
    }

    @Route(PublicInfoService.PATH_INFO_FOLLOWED)
    public void queryPublicInfoWithFollowState(final JSONObject data, final Map<String, String> extend, final RouteCallback<JSONObject> callback) {
        final String rid = data.optString(PublicInfoService.KEY_RID);
        queryInfoByRid(data, extend, new RouteCallback<JSONObject>() {
            @Override
            public void call(final int code, final String message, final JSONObject result) {
                // Skips the follow-state request on error, null result, or when the record already
                // carries a follow flag other than STATE_UNKNOWN.
                if (code != 0 || result == null || result.optInt(PublicInfoService.KEY_IS_FOLLOWED, PublicInfoService.STATE_UNKNOWN) != PublicInfoService.STATE_UNKNOWN) {
                    callback.call(code, message, result);
                    return;
                }
                Schedulers.net().execute(new Runnable() {
                    @Override
                    public void run() {
                        // requestFollowState returns STATE_UNKNOWN when the request fails or the
                        // server does not know the state, and nothing is stored then.
                        int state = requestFollowState(rid);
                        if (state != PublicInfoService.STATE_UNKNOWN) {
                            try {
                                result.put(PublicInfoService.KEY_IS_FOLLOWED, state);
                                infoRepository.setFollowed(rid, state == PublicInfoService.STATE_FOLLOWED);
                            } catch (JSONException ignored) {
                            }
                        }
                        // Runs whether or not a state was found, passing the original code and
                        // message.
                        callback.call(code, message, result);
                    }
                });
            }
        });
    }

    @Route(PublicInfoService.PATH_MENU_RID)
    public void queryMenuByRid(final JSONObject data, final Map<String, String> extend, final RouteCallback<JSONArray> callback) {
        Schedulers.io().execute(new Runnable() {
            @Override
            public void run() {
                String rid = data.optString(PublicInfoService.KEY_RID);
                RouteResult<JSONObject> info = ridCache.get(rid);
                JSONArray menu = infoRepository.queryMenu(rid);
                // A cached info entry with no menu rows skips the lookup, and an empty array is
                // returned.
                if (menu.length() == 0 && info == null) {
                    queryInfoByRid(data, extend, new SDKCallback<JSONObject>() {
                        @Override
                        public void call(int code, String message, JSONObject data) {
                            if (code != 0) {
                                callback.call(code, message, null);
                                return;
                            }
                            JSONArray menus = infoRepository.queryMenu(rid);
                            callback.call(0, "", menus);
                        }
                    });
                } else {
                    callback.call(0, "", menu);
                }
            }
        });
    }

    @Route(PublicInfoService.PATH_FOLLOWED)
    public void setFollowed(final JSONObject data, Map<String, String> extend, final RouteCallback<Object> callback) {
        final String pubId = data.optString(PublicInfoService.KEY_PUBID);
        final boolean followed = data.optBoolean(PublicInfoService.KEY_FOLLOWED);
        Schedulers.net().execute(new Runnable() {
            @Override
            public void run() {
                String url = (followed ? URL_FOLLOW_ENTERPRISE : URL_UNFOLLOW_ENTERPRISE);
                HttpRequest request = new SDKHttpRequestV2(url, RequestMethod.POST, true);
                JSONBody httpBody = new JSONBody();
                httpBody.put(PublicInfoService.KEY_PUBID, pubId);
                request.setBody(httpBody);
                JSONResponse response = JSONResponse.from(request.execute());
                if (response.isSuccess() && response.status() == 1) {
                    infoRepository.setFollowed(pubId, followed);
                    ridCache.remove(pubId);
                    callback.call(0, response.description(), null);
                } else {
                    // The server status becomes the error code unless it is 0, which maps to 11.
                    // Examples: status 0 gives 11, status 5 gives 5.
                    int code = (response.status() != 0 ? response.status() : 11);
                    callback.call(code, response.description(), null);
                }
            }
        });
    }

    @Route(PublicInfoService.PATH_COMPLETE_LOGO)
    public void completeLogoURL(JSONObject data, Map<String, String> extend, RouteCallback<String> callback) {
        String logoName = data.optString(PublicInfoService.KEY_LOGO_NAME);
        callback.call(0, "", completeLogoURL(logoName));
    }

    /**
     * Names starting with "http", which covers "https", are returned unchanged. Example: "a.png"
     * with CDN_USE_HTTPS false becomes PU_CDN_HTTP followed by "a.png".
     */
    private String completeLogoURL(String logo) {
        if (logo.startsWith("http")) {
            return logo;
        }
        boolean useHttps = context.getBoolean("CDN_USE_HTTPS", false);
        return (useHttps ? PU_CDN_HTTPS : PU_CDN_HTTP) + logo;
    }

    /**
     * Blocking request for the follow state of a rid, sent under the pubId key; it is called from
     * the net scheduler.
     */
    private int requestFollowState(String rid) {
        HttpRequest request = new SDKHttpRequestV2(URL_FOLLOW_STATE, RequestMethod.POST, true);
        JSONBody httpBody = new JSONBody();
        httpBody.put(PublicInfoService.KEY_PUBID, rid);
        request.setBody(httpBody);
        JSONResponse response = JSONResponse.from(request.execute());
        if (response.isSuccess()) {
            // A missing followed field, like a failed request, yields STATE_UNKNOWN.
            return response.body().optInt(PublicInfoService.KEY_FOLLOWED, PublicInfoService.STATE_UNKNOWN);
        }
        return PublicInfoService.STATE_UNKNOWN;
    }

    private JSONObject queryInfoByNumber(String number, Map<String, String> extend) {
        return queryPublicInfoCompat(number, extend);
    }

    /**
     * Turns ParseManager's callback into a blocking call. A one-count latch signals completion,
     * and the holder map carries the result across threads. Returns null on a non-zero status, a
     * parse error, a thrown call, a timeout or an interrupt.
     */
    private JSONObject queryPublicInfoCompat(final String number, Map<String, String> extend) {
        final Map<String, JSONObject> holder = new HashMap<>();
        final CountDownLatch counter = new CountDownLatch(1);
        try {
            ParseManager.queryPublicInfoWithId(null, number, 1, "", extend, new SdkCallBack() {

                @Override
                public void execute(Object... obj) {
                    // obj[0] is the status; on status 0, obj[1] is the record as a JSON string.
                    int status = (Integer) obj[0];
                    JSONObject info = null;
                    if (status == 0) {
                        try {
                            String content = (String) obj[1];
                            info = new JSONObject(content);
                            // Copies the server's field names into the key names defined by
                            // PublicInfoService, e.g. id to pubId, logo to rectLogoName, logoc to
                            // circleLogoName.
                            info.put(PublicInfoService.KEY_PUBID, info.optString("id"));
                            info.put(PublicInfoService.KEY_NAME, info.optString("name"));
                            info.put("pubType", info.optString("classifyName"));
                            info.put("weiBoName", info.optString("weiboName"));
                            info.put("weiBoUrl", info.optString("weiboUrl"));
                            info.put("weiXin", info.optString("weixin"));
                            info.put(PublicInfoService.KEY_LOGO, info.optString("logo"));
                            info.put(PublicInfoService.KEY_TRANSPARENT_LOGO, info.optString("logoc"));
                            info.put("webSite", info.optString("website"));
                        } catch (JSONException ignore) {
                        }
                    }
                    // If the JSONObject constructor threw, info is still null here; if a later put
                    // threw, info holds only the fields copied before it.
                    holder.put("info", info);
                    if (status == 0 && info != null) {
                        numberCache.put(number, new PublicInfoResult(status, info));
                    }
                    // Counts down after holder.put, so the waiting thread finds the info when it
                    // wakes.
                    counter.countDown();
                    LogManager.d("BIZPORT", "queryPublicInfo %s status: %d, info: %s", number, status, info);
                }
            });
        } catch (Throwable e) {
            LogManager.e("BIZPORT", "ParseManager.queryPublicInfoWithId exception: %s", e);
            // A synchronous throw releases the latch, so the caller does not wait for the whole
            // timeout.
            counter.countDown();
        }
        try {
            long timeout = MapUtils.getLong(extend, PublicInfoService.EXT_COMPAT_TIMEOUT, 30 * 1000);
            // A timeout is not distinguished: holder.get then returns null, and a callback that
            // arrives later still fills numberCache.
            counter.await(timeout, TimeUnit.MILLISECONDS);
            return holder.get("info");
        } catch (InterruptedException e) {
            LogManager.e("BIZPORT", "queryPublicInfoCompat exception: %s", e);
        }
        return null;
    }

}
