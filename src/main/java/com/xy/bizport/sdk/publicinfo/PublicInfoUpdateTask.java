/*
 * Refreshes stored public-account info from the server on the net scheduler. execute asks the
 * repository for outdated entries and, when there are any, posts them as one batch;
 * requestPublicInfoByRId posts a single id on demand. Both paths pass the response to
 * syncPublicInfo. It normalizes each info object and its menus, then saves every entry through the
 * shared repository inside one database transaction.
 */
package com.xy.bizport.sdk.publicinfo;

import android.util.Log;

import com.xy.bizport.androidcommon.http.HttpRequest;
import com.xy.bizport.androidcommon.http.RequestMethod;
import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.util.LogManager;
import com.xy.bizport.sdk.Schedulers;
import com.xy.bizport.sdk.internal.SDKDatabaseManager;
import com.xy.bizport.sdk.internal.net.JSONResponse;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.internal.service.SDKHttpRequestV2;
import com.xy.bizport.sdk.internal.service.SDKScheduledTask;
import com.xy.bizport.sdk.publicinfo.entity.Menu;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicInfoUpdateTask extends SDKScheduledTask {

    private PublicInfoRepository infoRepository;

    public PublicInfoUpdateTask(SDKContext context, PublicInfoRepository infoRepository) {
        // The run period is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is seven days; the
        // long literal keeps the product from overflowing int.
        super(context, Schedulers.net(), 7L * 24 * 60 * 60 * 1000);
        this.infoRepository = infoRepository;
        // Failed runs are retried after 6 × 60 × 60 × 1000 = 21,600,000 ms (six hours), which fits
        // in an int.
        setRetryInterval(6 * 60 * 60 * 1000);
    }

    private static final String PUBINFO_BATCH_UPDATE_CYCLE = "PUBINFO_BATCH_UPDATE_CYCLE";
    /**
     * The single and batch requests both post to this path and read a pubInfoList array from the
     * response.
     */
    private static final String URL_PUBINFO_RID = "/business/pubinfo/pubid";

    @Override
    protected String getIntervalKey() {
        return PUBINFO_BATCH_UPDATE_CYCLE;
    }

    /**
     * @return Key under which this task keeps its own last run value in preference
     */
    @Override
    protected String getLastRunKey() {
        return "PublicInfoUpdate_RUNTIME";
    }

    public int getIntervalFactor() {
        return 4;
    }

    /**
     * Returns the saved info object for one rid. It returns null when the response has no
     * pubInfoList, when no entry carries that rid, or when saveInfo reports no update. A
     * non-success response throws with the server message. Sync errors are logged and not rethrown
     * on this path, so they also yield null.
     */
    public JSONObject requestPublicInfoByRId(String rid) throws Exception {
        HttpRequest request = new SDKHttpRequestV2(URL_PUBINFO_RID, RequestMethod.POST, true);
        JSONBody body = new JSONBody();
        // The body is a one-element pubIdList such as [{"pubId":"r1"}]; a JSONException while
        // building it leaves pubIdList out of the body.
        try {
            JSONArray outList = new JSONArray();
            JSONObject pubInfo = new JSONObject();
            pubInfo.put("pubId", rid);
            outList.put(pubInfo);
            body.put("pubIdList", outList);
        } catch (JSONException e) {
        }
        request.setBody(body);
        JSONResponse response = JSONResponse.from(request.execute());
        if (response.isSuccess()) {
            return syncPublicInfo(response.body(), rid);
        } else {
            throw new Exception(response.message());
        }
    }

    /**
     * Sends the repository's outdated entries as the pubIdList and returns whether the server
     * answered with success.
     */
    private boolean requestPublicInfoByRIds(List<JSONObject> infoList) {
        HttpRequest request = new SDKHttpRequestV2(URL_PUBINFO_RID, RequestMethod.POST);
        JSONBody body = new JSONBody();
        body.put("pubIdList", infoList);
        request.setBody(body);
        JSONResponse response = JSONResponse.from(request.execute());
        if (response.isSuccess()) {
            // Passing null as rid makes syncPublicInfo rethrow save failures, so they leave
            // execute as an exception instead of a false return.
            syncPublicInfo(response.body(), null);
            return true;
        } else
            return false;
    }

    /**
     * Saves every returned entry inside one database transaction. Any exception skips
     * setTransactionSuccessful, so the whole batch rolls back. The exception is logged, and
     * rethrown on the batch path (no rid) so that the task is retried. A missing pubInfoList
     * returns null without touching the database.
     */
    private JSONObject syncPublicInfo(JSONObject response, String rid) {
        JSONArray pubList = response.optJSONArray("pubInfoList");
        JSONObject info = null;
        if (pubList != null) {
            try {
                SDKDatabaseManager.getInstance().beginTransaction();
                for (int i = 0; i < pubList.length(); i++) {
                    JSONObject jo = pubList.optJSONObject(i);
                    JSONObject pubInfo = jo.optJSONObject("info");
                    processInfo(pubInfo);
                    processMenus(pubInfo, jo.optJSONArray("menuList"));
                    // saveInfo receives the whole entry (info plus menuList) after processInfo and
                    // processMenus have adjusted the objects inside it.
                    boolean updated = infoRepository.saveInfo(jo);
                    // Example: with rid "r1", an entry whose info rid is "r1" is kept only if
                    // saveInfo returned true. On the batch path rid is null, so info stays null.
                    if (updated && rid != null && pubInfo.optString("rid").equals(rid)) {
                        info = pubInfo;
                    }
                }
                SDKDatabaseManager.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                LogManager.e("BIZPORT", "PublicInfoUpdateTask.syncPublicInfo exception: %s", Log.getStackTraceString(e));
                if (rid == null) {
                    throw new IllegalStateException(e);
                }
            } finally {
                SDKDatabaseManager.getInstance().endTransaction();
            }
        }
        return info;
    }

    /**
     * Copies rid into pubId when the info has no pubId key, so the saved info always carries one;
     * a null info is ignored.
     */
    private void processInfo(JSONObject info) {
        if (info != null && !info.has("pubId")) {
            try {
                info.put("pubId", info.optString("rid"));
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Builds a Menu for each menuList element and tags it with the owning info's rid. The steps
     * must run in this order because buildActionIfNeeded reads the rid and pubId already set on
     * the record.
     */
    private void processMenus(JSONObject pubInfo, JSONArray menus) {
        if (menus != null) {
            for (int j = 0; j < menus.length(); j++) {
                Menu menu = new Menu(menus.optJSONObject(j));
                menu.setRId(pubInfo.optString("rid"));
                // Fall back to the rid when the menu carries no pubId
                if (!menu.hasPubId()) {
                    menu.setPubId(menu.getRId());
                }
                menu.buildActionIfNeeded();
            }
        }
    }

    @Override
    protected boolean execute() {
        // The current interval is handed to the repository as the measure of which entries are
        // outdated.
        List<JSONObject> infoList = infoRepository.queryOutdatedInfo(getInterval());
        // With nothing outdated, the run counts as a success and no network request is made;
        // otherwise the batch request decides the result.
        return infoList.isEmpty() || requestPublicInfoByRIds(infoList);
    }
}
