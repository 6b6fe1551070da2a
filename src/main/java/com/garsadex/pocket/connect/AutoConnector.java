/*
 * Runs a single background job that, every minute after an initial one-minute wait, calls
 * LoginUtils.loginRetry whenever NetChangeReciver reports a network. start() schedules the job
 * only when future holds none. stop() cancels the job at once if the future is already done.
 * Otherwise it posts the cancel to a HandlerThread to run one second later, and a start() in that
 * second withdraws it.
 */
package com.garsadex.pocket.connect;

import android.os.Handler;
import android.os.HandlerThread;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.receiver.NetChangeReciver;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 定时重连器
 */
public class AutoConnector {
    /**
     * Used as both the initial delay and the period of the fixed-rate job: 60 * 1000 = 60000 ms.
     */
    private final long intervalMillis = 60 * 1000;
    /**
     * A single thread, and fixed-rate scheduling never overlaps runs, so a slow loginRetry delays
     * the next run instead of running beside it.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private final String tag = "AutoConnect";
    /**
     * 重连作业对象
     */
    private volatile ScheduledFuture<?> future = null;
    /**
     * Created lazily by the first stop() and kept; cancelTask is the latest delayed cancel posted
     * to it.
     */
    private Handler cancelHandler;
    private Runnable cancelTask;

    /**
     * 开启定时重连器
     */
    public void start() {
        // Every cancel posted earlier by stop() is withdrawn here so it cannot kill the job started
        // now.
        if (cancelHandler != null && cancelTask != null) {
            cancelHandler.removeCallbacksAndMessages(null);
        }
        // A non-null future means a job is scheduled or its cancel has not yet run, so repeated
        // start() calls never stack jobs.
        if (future == null) {
            future = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (NetChangeReciver.isNetworkAvailable()) {
                        LoginUtils.loginRetry();
                    }
                }
            }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 关闭定时重连器
     */
    public void stop() {
        if (future != null) {
            // A periodic future is done only after cancellation or after a run threw, so the
            // delayed path is the usual one.
            if (!future.isDone()) {
                try {
                    // One HandlerThread is created on the first stop() and reused. The cancel runs
                    // on it one second later, so a start() inside that second can still withdraw it.
                    if (cancelHandler == null) {
                        HandlerThread thread = new HandlerThread("cancelConnect");
                        thread.start();
                        cancelHandler = new Handler(thread.getLooper());
                    }
                    cancelTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (future != null && !future.isCancelled()) {
                                    future.cancel(true);
                                    // Clearing future lets the next start() schedule a fresh job.
                                    future = null;
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    cancelHandler.postDelayed(cancelTask, 1000);
                } catch (Exception e) {
                    AppLogger.error(tag, e);
                } catch (Error e) {
                    AppLogger.error(tag, e);
                }
            } else {
                try {
                    if (!future.isCancelled()) {
                        future.cancel(true);
                        future = null;
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
