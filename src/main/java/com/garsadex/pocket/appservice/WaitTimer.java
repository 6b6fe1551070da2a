package com.garsadex.pocket.appservice;

import android.content.Context;

/**
 * Keeps the device awake for a while (e.g. the last half hour before the sign-in deadline);
 * the hold ends by itself after the given time or on cancel.
 */
public class WaitTimer {

    private final SignInWakeLock wakeLock;

    public WaitTimer(Context context) {
        this.wakeLock = new SignInWakeLock(context);
    }

    /** Holds the device awake for at most timeout ms; does nothing while already running. */
    public void start(long timeout) {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(timeout);
        }
    }

    public boolean isRunning() {
        return wakeLock.isHeld();
    }

    public void cancel() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
