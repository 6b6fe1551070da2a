/*
 * Most methods go through the application context, so a receiver registered with
 * register(receiver, filter) must be removed with unregister(receiver), which uses that same
 * context. The register(context, receiver) overload instead binds to the caller's context, and it
 * must be paired with unregister(context, receiver) on that same context.
 */
package com.garsadex.pocket.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;

/**
 * App-wide broadcasts on the application context: registering, unregistering (a receiver never
 * registered is ignored) and sending.
 */
public class BroadcastUtils {

    private static final String TAG = "BroadcastUtils";

    private BroadcastUtils() {
    }

    /**
     * Every app-wide overload calls this method, so they all share one context and register and
     * unregister pair up.
     */
    private static Context app() {
        return MoaApplication.getInstance2();
    }

    /** Registers a screen's receiver for the "finish every screen" broadcast (ACTION_FINISHED). */
    public static void register(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FINISHED));
    }

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        app().registerReceiver(receiver, filter);
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // A null context or receiver returns without doing anything.
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            AppLogger.info(TAG, "receiver not registered: " + receiver);
        }
    }

    public static void unregister(BroadcastReceiver receiver) {
        unregister(app(), receiver);
    }

    public static void send(Intent intent) {
        app().sendBroadcast(intent);
    }
}
