/*
 * Holds the process-wide executor, created when the class loads. Because it has only one thread,
 * its tasks never overlap, and the network tests rely on this when they wait for queued work. The
 * daemon thread does not keep the JVM alive.
 */
package com.videogo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    /** The app's shared background pool: one thread, running tasks in the order given. */
    private static final ExecutorService DEFAULT_POOL = Executors.newFixedThreadPool(1, runnable -> {
        Thread thread = new Thread(runnable, "default-pool");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadManager() {
    }

    public static ExecutorService getDefaultPool() {
        return DEFAULT_POOL;
    }
}
