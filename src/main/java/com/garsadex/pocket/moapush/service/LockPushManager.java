/*
 * Turns the app's own push display on and off through the "is_open_push" flag in the KV store, and
 * keeps an in-memory running field next to it. stop clears the flag before it removes the
 * notifications already shown. resume turns push on again only when running is false. checkLock
 * and clearCache remove shown notifications through PushNotificationManager. All state is held in
 * one shared instance.
 */
package com.garsadex.pocket.moapush.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.ActivityUtils;

/**
 * 应用自己的推送管理：登录后开启推送接收("is_open_push")，退出登录或解绑时关闭；
 * 回到前台且未锁屏时清掉锁屏/后台期间显示的推送通知。
 * 手机厂商的推送通道不在应用中，这里不注册任何厂商通道。
 */
public class LockPushManager {

    private static final String TAG = "lock_push";

    /**
     * PushNotificationManager只在这个开关为true时展示推送
     */
    private static final String KEY_OPEN_PUSH = "is_open_push";

    private static final LockPushManager INSTANCE = new LockPushManager();

    /**
     * volatile because resume and isRunning read it without taking the lock. It starts false, so
     * the first resume after process start calls start.
     */
    private volatile boolean running;

    private LockPushManager() {
    }

    public static LockPushManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开启推送接收
     */
    public synchronized void start() {
        MoaApplication app = MoaApplication.getInstance2();
        // Returns before running is set, so a later resume tries again once the application and
        // its store exist.
        if (app == null || app.getKvStore() == null) {
            return;
        }
        app.getKvStore().putBoolean(KEY_OPEN_PUSH, true);
        running = true;
        AppLogger.info(TAG, "push started");
    }

    /**
     * 停止推送接收并清掉已显示的推送通知
     */
    public synchronized void stop() {
        // The flag goes off before the shown notifications are cleared.
        unbindPush();
        clearCache();
        AppLogger.info(TAG, "push stopped");
    }

    /**
     * 被系统停掉后恢复：已停止时重新开启
     */
    public void resume() {
        // The check is made outside the lock. A second concurrent start only writes true to the
        // flag and the field again.
        if (!running) {
            start();
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 界面回到前台且屏幕未锁定时，清掉后台期间的推送通知
     */
    public void checkLock() {
        // Clears only when the screen is unlocked; while it is locked the notifications stay.
        if (!ActivityUtils.isScreenLocked()) {
            clearCache();
        }
    }

    /**
     * 本地解绑：不再展示推送
     */
    public synchronized void unbindPush() {
        // running is cleared even when the store is unavailable and the flag cannot be written.
        running = false;
        MoaApplication app = MoaApplication.getInstance2();
        if (app != null && app.getKvStore() != null) {
            app.getKvStore().putBoolean(KEY_OPEN_PUSH, false);
        }
    }

    /**
     * 清掉推送通知和合并计数（清除缓存数据、停止推送、回到前台时调用）
     */
    public void clearCache() {
        MoaApplication app = MoaApplication.getInstance2();
        if (app != null) {
            PushNotificationManager.getInstance(app).clearNotifications();
        }
    }
}
