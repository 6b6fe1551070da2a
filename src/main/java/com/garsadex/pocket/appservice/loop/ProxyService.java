/*
 * Base for a task hosted by the long-lived loop service. The host calls onAttach and onDetach to
 * tie the task to its Service lifetime, and start and stop flip a running flag. On each pass the
 * host reads both flags to decide whether to attach, notify or drop the task. The receiver helpers
 * register broadcast receivers on the host Service, logging and swallowing any failure.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.log.AppLogger;

/**
 * 替真实常驻服务做代理，真实业务逻辑在这里具体执行。
 */
public abstract class ProxyService {

    private boolean attached = false;
    private boolean running = false;

    /**
     * 每分钟执行一次的方法
     *
     * @param nowMiliSecond 当前时间的毫秒数 减少对System.currentTimeMillis的调用
     */
    public abstract void noticePerMinute2(long nowMiliSecond);

    /**
     * Also used as the action key by requestStop, so it must match the action the task was started
     * with.
     */
    protected abstract String getName();

    public void onAttach(Service service) {
        attached = true;
    }

    public void onDetach(Service service) {
        // Only clears the flag; ProxyLoopService resets its timestamps here before calling
        // through.
        attached = false;
    }

    /**
     * 停止Service
     */
    public void stop() {
        running = false;
    }

    public void start() {
        running = true;
    }

    /**
     * Returns null when the service is null or registration throws; otherwise returns whatever
     * registerReceiver returns.
     */
    public Intent registerServiceReceiver(Service mService, BroadcastReceiver receiver, IntentFilter filter) {
        Intent intent = null;
        if (mService == null) {
            AppLogger.info("Moaloop.ProxyService", "mService == null");
        } else {
            try {
                intent = mService.registerReceiver(receiver, filter);
            } catch (Exception e) {
                AppLogger.error("Moaloop.ProxyService", e);
            }
        }

        return intent;
    }

    public void unregisterServiceReceiver(Service mService, BroadcastReceiver receiver) {
        if (mService == null) {
            AppLogger.info("Moaloop.ProxyService", "mService == null");
        } else {
            try {
                mService.unregisterReceiver(receiver);
            } catch (Exception e) {
                AppLogger.error("Moaloop.ProxyService", e);
            }
        }
    }

    public final void requestStop() {
        // Unlike stop, this goes through the host, so the task is also removed from the saved
        // action list and later detached.
        RealLoopService.stopProxyService(getName());
    }

    public final boolean isRunning() {
        return running;
    }

    public final boolean isAttached() {
        return attached;
    }
}
