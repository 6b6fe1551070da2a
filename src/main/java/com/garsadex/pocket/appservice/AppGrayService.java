/*
 * Base for long-running background services: below API 18 each subclass enters the foreground with
 * an empty Notification in onCreate and leaves it in onDestroy; from API 18 up it stays an
 * ordinary started service.
 */
package com.garsadex.pocket.appservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.garsadex.pocket.log.AppLogger;

/**
 * 常驻后台服务的基类: 在系统允许不显示通知的版本上 (API 18 以前) 以前台服务运行, 降低被回收的机会.
 */
public abstract class AppGrayService extends Service {

    private static final int GRAY_SERVICE_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT < 18) {
            try {
                // A failure here is only logged, and the service keeps running without foreground
                // state.
                startForeground(GRAY_SERVICE_ID, new Notification());
            } catch (Exception e) {
                AppLogger.error("Moaloop.AppGrayService", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < 18) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
