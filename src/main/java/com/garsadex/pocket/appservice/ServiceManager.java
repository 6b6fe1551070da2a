/*
 * Singleton that starts and stops the resident RealLoopService around login state. start sets a
 * started flag and launches the loop only when the core switch is on; stop clears the flag and
 * stops the service. onTaskFinished calls stop when the flag is false, so a task that ends after
 * logout shuts the loop down.
 */
package com.garsadex.pocket.appservice;

import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.appservice.loop.RealLoopService;
import com.garsadex.pocket.log.AppLogger;

/**
 * 登录后的后台常驻服务: 登录进入主界面时 start, 退出登录时 stop. 自动签到等任务跑完一轮时
 * onTaskFinished, 若其间已退出登录, 常驻服务随之停下.
 */
public class ServiceManager {

    private static ServiceManager instance;

    private final Context context;
    private volatile boolean started;

    private ServiceManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context);
        }
        return instance;
    }

    /** 核心服务开关开着时拉起常驻服务 */
    public void start() {
        started = true;
        if (AppServiceSwitches.getInstance().isCoreEnabled()) {
            AppServiceWakeUpHelper.startTarget(context, ServiceTarget.REAL_LOOP);
        } else {
            AppLogger.info("Moaloop", "核心服务开关已关闭, 不启动常驻服务");
        }
    }

    public void stop() {
        started = false;
        try {
            context.stopService(new Intent(context, RealLoopService.class));
        } catch (Exception e) {
            AppLogger.error("Moaloop", "停止常驻服务异常", e);
        }
    }

    public void onTaskFinished() {
        if (!started) {
            stop();
        }
    }
}
