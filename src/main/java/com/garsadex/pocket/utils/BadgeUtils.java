/*
 * Sets the unread count on the launcher icon. It broadcasts the badge intent with the count and
 * the component of the app's launch activity, so a launcher that listens can badge that icon.
 */
package com.garsadex.pocket.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon, through the badge broadcast launchers listen to.
 */
public class BadgeUtils {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgeUtils() {
    }

    public static void setBadgeCount(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        // Without a launch intent, or a component on it, there is no icon to badge, so nothing is
        // sent.
        if (component == null) {
            return;
        }
        Intent intent = new Intent(ACTION_BADGE);
        // Negative counts are sent as 0.
        intent.putExtra("badge_count", Math.max(0, count));
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
