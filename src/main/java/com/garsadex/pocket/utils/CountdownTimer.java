package com.garsadex.pocket.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts down whole seconds on a background timer, e.g. the wait before a verification code can
 * be sent again. The listener is called on the timer thread.
 */
public class CountdownTimer {

    public interface Listener {
        /** Seconds still left, from seconds-1 down to 1. */
        void onTick(int seconds);

        void onFinish();

        /** The countdown was stopped before it ended. */
        void onCancel();
    }

    private final int seconds;
    private final Listener listener;
    private Timer timer;
    private volatile int remaining;

    public CountdownTimer(int seconds, Listener listener) {
        this.seconds = seconds;
        this.listener = listener;
        this.remaining = seconds;
    }

    public synchronized void start() {
        stopTimer();
        remaining = seconds;
        timer = new Timer("countdown", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                int left = --remaining;
                if (left > 0) {
                    if (listener != null) {
                        listener.onTick(left);
                    }
                } else {
                    stopTimer();
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            }
        }, 1000L, 1000L);
    }

    /** Stops a running countdown and tells the listener. */
    public synchronized void cancel() {
        if (timer != null) {
            stopTimer();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    private synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    public int getRemaining() {
        return remaining;
    }
}
