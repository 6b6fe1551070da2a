package com.garsadex.pocket.uin.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcast telling list screens that an item was deleted on a detail screen. The
 * broadcast carries the data type (e.g. "legwrk") and the item's id.
 */
public final class DataDeleteBroadcaster {

    public static final String ACTION_DATA_DELETED = "com.garsadex.pocket.action.DATA_DELETED";
    public static final String EXTRA_TYPE = "extra_delete_type";
    public static final String EXTRA_ID = "extra_delete_id";

    private DataDeleteBroadcaster() {
    }

    /** Announces that the item of the type with the id was deleted. */
    public static void sendDeleteBroadcast(Context context, String type, long id) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_DATA_DELETED);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Registers a receiver for deletions (all types; check getType in onReceive). */
    public static void register(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ACTION_DATA_DELETED));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static String getType(Intent intent) {
        return intent == null ? null : intent.getStringExtra(EXTRA_TYPE);
    }

    public static long getId(Intent intent) {
        return intent == null ? 0 : intent.getLongExtra(EXTRA_ID, 0);
    }
}
