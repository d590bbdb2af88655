/*
 * Holds one process-wide handle to the SDK's database, opened or created by name in the app's
 * private storage when open() runs. getInstance() returns null before that, and each call to
 * open() replaces the held instance.
 */
package com.xy.bizport.sdk.internal;

import android.content.Context;

import com.xy.bizport.androidcommon.db.DatabaseManager;

/**
 * The SDK's own database, opened at the SDK's start.
 */
public class SDKDatabaseManager extends DatabaseManager {

    private static final String DATABASE_NAME = "bizport_sdk.db";

    private static volatile SDKDatabaseManager instance;

    private SDKDatabaseManager(Context context) {
        super(context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null));
    }

    public static void open(Context context) {
        instance = new SDKDatabaseManager(context);
    }

    public static SDKDatabaseManager getInstance() {
        return instance;
    }
}
