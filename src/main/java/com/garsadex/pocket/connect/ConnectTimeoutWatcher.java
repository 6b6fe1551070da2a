/*
 * Runs one 8-second connection timeout on the main looper. start() posts a task that clears the
 * connecting flag and sets the status to CONNECT_FAILED, unless stop() removes it first. start(),
 * stop() and the task all share the connecting flag, so a second start() while one is pending
 * posts nothing, and stop() when idle does nothing.
 */
package com.garsadex.pocket.connect;

import android.os.Handler;

import com.garsadex.pocket.MoaApplication;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接超时计时
 */
class ConnectTimeoutWatcher {

    private final int timeoutMillis = 8000;

    public AtomicBoolean connecting = new AtomicBoolean();

    private Handler handler;
    private Runnable timeoutTask;

    ConnectTimeoutWatcher() {
        handler = new Handler(MoaApplication.getInstance2().getMainLooper());
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                // Clearing the flag before reporting failure lets a later start() arm a new timer
                // after a timeout has fired.
                connecting.set(false);
                ConnectStatusManager manager = new ConnectStatusManager();
                manager.setStatus(ConnectStatus.CONNECT_FAILED);
            }
        };
    }

    /**
     * 开始计时...
     */
    public void start() {
        if (!connecting.get()) {
            handler.postDelayed(timeoutTask, timeoutMillis);
            connecting.set(true);
        }
    }

    /**
     * 取消计时...
     */
    public void stop() {
        if (connecting.get()) {
            handler.removeCallbacks(timeoutTask);
            connecting.set(false);
        }
    }

}
