package com.xy.bizport.sdk;

import android.content.Context;

import com.xy.bizport.sdk.internal.SDKDatabaseManager;
import com.xy.bizport.sdk.internal.service.SDKContext;
import com.xy.bizport.sdk.publicinfo.PublicInfoServiceImpl;

import java.util.Map;

/**
 * The SDK's start, which an app calls once.
 */
public class SDK {

    private static boolean started;

    /**
     * Opens the database, keeps the settings (SERVER_URL, PUBINFO_UPDATE_CYCLE,
     * PUBINFO_BATCH_UPDATE_CYCLE, CDN_USE_HTTPS) and registers the public-info routes, whose
     * background refresh starts with them. Later calls change nothing.
     */
    public static synchronized void start(Context context, Map<String, String> settings) {
        if (started) {
            return;
        }
        SDKDatabaseManager.open(context);
        SDKContext sdkContext = SDKContext.init(context, settings);
        ExportedService.register(new PublicInfoServiceImpl(sdkContext));
        started = true;
    }
}
