/*
 * Logs data-sync broadcasts: the verify and start actions share one message, the end action has
 * its own, and a null intent or any other action is ignored.
 */
package com.garsadex.pocket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.IM.activity.ImLogTags;
import com.garsadex.pocket.log.AppLogger;

/**
 * 数据同步状态广播接收
 */
public class SyncStatusReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        // Comparing from the string constant keeps this null-safe when the intent carries no
        // action.
        if ("android.intent.action.SYNC_DATA_VERIFY".equals(action) || "android.intent.action.SYNC_DATA_START".equals(action)) {
        	AppLogger.info(ImLogTags.TAG, "receive sync data verify or start broadcast");
        }else if ("android.intent.action.SYNC_DATA_END".equals(action)) {
        	AppLogger.info(ImLogTags.TAG, "receive sync data end broadcast");
        }
	}
}
