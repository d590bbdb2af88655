/*
 * Holds two process-wide scheduled thread pools, created when the class loads; every call returns
 * the same instance. Their threads are daemons, so they do not keep the JVM from exiting.
 */
package com.xy.bizport.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared executors: net() for network work, io() for local storage.
 */
public class Schedulers {

    private static final ScheduledExecutorService NET = newScheduler("sdk-net", 4);

    private static final ScheduledExecutorService IO = newScheduler("sdk-io", 2);

    public static ScheduledExecutorService net() {
        return NET;
    }

    public static ScheduledExecutorService io() {
        return IO;
    }

    private static ScheduledExecutorService newScheduler(final String name, int threads) {
        final AtomicInteger count = new AtomicInteger();
        return Executors.newScheduledThreadPool(threads, runnable -> {
            // Each pool has its own counter, so threads are named sdk-net-1, sdk-net-2 and so on,
            // and separately sdk-io-1, sdk-io-2.
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }
}
