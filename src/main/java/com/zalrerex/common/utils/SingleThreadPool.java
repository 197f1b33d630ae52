/*
 * Lazily builds one process-wide executor with a single daemon thread, so tasks passed to addTask
 * run one after another in the order they were added and never keep the process alive.
 */
package com.zalrerex.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread that runs tasks in the order they were added.
 */
public class SingleThreadPool {
    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * pool.
     */
    private static volatile SingleThreadPool instance;

    private final ExecutorService executor;

    private SingleThreadPool() {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "SingleThreadPool");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static SingleThreadPool getInstance() {
        if (instance == null) {
            synchronized (SingleThreadPool.class) {
                if (instance == null) {
                    instance = new SingleThreadPool();
                }
            }
        }
        return instance;
    }

    public void addTask(Runnable task) {
        // A null task is dropped silently instead of reaching execute.
        if (task != null) {
            executor.execute(task);
        }
    }
}
