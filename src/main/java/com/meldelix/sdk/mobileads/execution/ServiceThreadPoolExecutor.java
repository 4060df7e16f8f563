/*
 * Gives every caller one shared cached pool, which starts threads as work arrives and reuses idle
 * ones.
 */
package com.meldelix.sdk.mobileads.execution;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The threads the SDK's network calls run on.
 */
public class ServiceThreadPoolExecutor {
    private static final ExecutorService SHARED_THREAD_POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "MeldelixAdsService");
        // Daemon threads never keep the process from exiting.
        thread.setDaemon(true);
        return thread;
    });

    public static Executor getSharedThreadPool() {
        return SHARED_THREAD_POOL;
    }
}
