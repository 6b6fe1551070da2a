/*
 * Wraps a partial wake lock built once per instance from the application context. The lock is not
 * reference-counted, so one release ends any number of acquires.
 */
package com.garsadex.pocket.appservice;

import android.content.Context;
import android.os.PowerManager;

/**
 * 后台签到与上报位置时保持 CPU 不休眠的锁 (不计数, 多次 acquire 只需一次 release).
 */
public class SignInWakeLock {

    private static final String TAG = "garsadex:SignInWakeLock";

    private final PowerManager.WakeLock wakeLock;

    public SignInWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        wakeLock.acquire();
    }

    /** 最多持有 timeout 毫秒 */
    public void acquire(long timeout) {
        wakeLock.acquire(timeout);
    }

    public boolean isHeld() {
        return wakeLock.isHeld();
    }

    public void release() {
        // The lock is released only when held, so calling release after a timed acquire has run
        // out, or calling it twice, does nothing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
