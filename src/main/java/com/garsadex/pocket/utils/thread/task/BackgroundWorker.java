package com.garsadex.pocket.utils.thread.task;

import com.garsadex.pocket.log.AppLogger;

/**
 * Work done on a new background thread; start() returns at once. An exception of doWork() is
 * logged.
 */
public abstract class BackgroundWorker {

    public abstract void doWork();

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doWork();
                } catch (RuntimeException e) {
                    AppLogger.error("BackgroundWorker", "work failed", e);
                }
            }
        }, "BackgroundWorker").start();
    }
}
