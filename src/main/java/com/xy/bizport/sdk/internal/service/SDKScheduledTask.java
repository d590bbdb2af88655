package com.xy.bizport.sdk.internal.service;

import android.content.SharedPreferences;
import android.util.Log;

import com.xy.bizport.androidcommon.util.LogManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs execute() once the interval since the last good run has passed (at once when it never
 * ran), then after each interval; a run that returns false is tried again after the retry
 * interval.
 */
public abstract class SDKScheduledTask {

    private final SDKContext context;

    private final ScheduledExecutorService scheduler;

    private final long defaultInterval;

    private long retryInterval;

    public SDKScheduledTask(SDKContext context, ScheduledExecutorService scheduler, long interval) {
        this.context = context;
        this.scheduler = scheduler;
        this.defaultInterval = interval;
        this.retryInterval = interval;
    }

    public void setRetryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * The setting under getIntervalKey(), else the default interval.
     */
    public long getInterval() {
        return context.getConfigLong(getIntervalKey(), defaultInterval);
    }

    public void start() {
        long lastRun = context.getPreferences().getLong(getLastRunKey(), 0);
        long delay = (lastRun == 0 ? 0 : lastRun + getInterval() - System.currentTimeMillis());
        schedule(Math.max(0, delay));
    }

    protected abstract String getIntervalKey();

    /**
     * The preference key of the last good run.
     */
    protected abstract String getLastRunKey();

    protected abstract boolean execute();

    private void schedule(long delay) {
        scheduler.schedule(this::run, delay, TimeUnit.MILLISECONDS);
    }

    private void run() {
        boolean done = false;
        try {
            done = execute();
        } catch (Exception e) {
            LogManager.e("BIZPORT", "%s exception: %s", getClass().getSimpleName(), Log.getStackTraceString(e));
        }
        if (done) {
            SharedPreferences.Editor editor = context.getPreferences().edit();
            editor.putLong(getLastRunKey(), System.currentTimeMillis()).commit();
            schedule(getInterval());
        } else {
            schedule(retryInterval);
        }
    }
}
