/*
 * Runs when a push notification is tapped. It opens the Intent carried in the "key_push_intent"
 * extra, or the main screen when that extra is missing or cannot be read. It copies the
 * "key_push_intent_uri" extra onto the Intent it opens, then clears the shown push notifications.
 */
package com.garsadex.pocket.moapush.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;

/**
 * 点击推送通知：打开通知里带的目标界面("key_push_intent")，没有目标时打开主界面。
 * 打开后清掉推送通知和合并计数。
 */
public class PushNotificationOnClickReceiver extends BroadcastReceiver {

    public static final String ACTION = "android.intent.action.PUSH_NOTIFICATION_ON_CLICK_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Intent target = null;
        try {
            // Reading a parcelled Intent can throw; that is logged and the code falls back to the
            // main screen.
            target = intent.getParcelableExtra("key_push_intent");
        } catch (Exception e) {
            AppLogger.info("lock_push", "bad push intent: " + e);
        }
        if (target == null) {
            target = new MainIntentManager().createIntent(context.getApplicationContext());
        }
        String uri = intent.getStringExtra("key_push_intent_uri");
        if (!TextUtils.isEmpty(uri)) {
            // The uri is added whether the target came from the extra or from the fallback; an
            // empty or missing uri adds nothing.
            target.putExtra("key_push_intent_uri", uri);
        }
        // Needed because the activity is started from a receiver's context, not from an activity.
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(target);
        } catch (Exception e) {
            AppLogger.info("lock_push", "start push target failed: " + e);
        }
        // Runs even when starting the activity failed, so the notifications are cleared on every
        // tap.
        PushNotificationManager.getInstance(context.getApplicationContext()).clearNotifications();
    }
}
