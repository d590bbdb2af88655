/*
 * Keeps a process-wide copy of the app Context and the start-up settings, set by init() and read
 * through getInstance(), which returns null before init(). The getters read that copy as a string,
 * a long with a default, or a boolean. getPreferences() opens the SDK's private preferences file,
 * where SDKScheduledTask keeps its last-run times.
 */
package com.xy.bizport.sdk.internal.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.xy.bizport.androidcommon.util.MapUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Context and the settings it started the SDK with.
 */
public class SDKContext {

    /**
     * The base URL of the SDK's server, such as http://host:port, that request paths follow.
     */
    public static final String SERVER_URL = "SERVER_URL";

    private static final String PREFERENCES_NAME = "bizport_sdk";

    private static volatile SDKContext instance;

    private final Context context;

    private final Map<String, String> settings;

    private SDKContext(Context context, Map<String, String> settings) {
        this.context = context;
        // Copying the map keeps later changes to the caller's map from reaching the SDK.
        this.settings = new HashMap<>(settings);
    }

    public static SDKContext init(Context context, Map<String, String> settings) {
        instance = new SDKContext(context, settings);
        return instance;
    }

    public static SDKContext getInstance() {
        return instance;
    }

    public String getConfig(String key) {
        return settings.get(key);
    }

    public long getConfigLong(String key, long def) {
        return MapUtils.getLong(settings, key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        String value = settings.get(key);
        // Boolean.parseBoolean is true only for "true", ignoring case, so text such as "yes" reads
        // as false, while a missing key gives def.
        return value == null ? def : Boolean.parseBoolean(value);
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
