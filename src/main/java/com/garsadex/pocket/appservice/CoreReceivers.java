/*
 * Holds receivers that wake background services. ServiceWakeReceiver maps two broadcast actions to
 * service targets and starts each target with the application context; any other action is only
 * logged.
 */
package com.garsadex.pocket.appservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;

/**
 * 核心服务相关的广播接收者.
 */
public class CoreReceivers {

    /**
     * 推送等处唤醒后台: CORE_CONNECT_REAL_LOOP 拉起常驻服务, CORE_CONNECT_WT_UPLOAD 拉起位置上报.
     */
    public static class ServiceWakeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, which matches neither branch, so nothing starts.
            String action = intent == null ? null : intent.getAction();
            AppLogger.info("Moaloop", "ServiceWakeReceiver " + action);
            if (BroadcastActions.CORE_CONNECT_REAL_LOOP.equals(action)) {
                AppServiceWakeUpHelper.startTarget(context.getApplicationContext(), ServiceTarget.REAL_LOOP);
            } else if (BroadcastActions.CORE_CONNECT_WT_UPLOAD.equals(action)) {
                AppServiceWakeUpHelper.startTarget(context.getApplicationContext(), ServiceTarget.WT_UPLOAD);
            }
        }
    }
}
