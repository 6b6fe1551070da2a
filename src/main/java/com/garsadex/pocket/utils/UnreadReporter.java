package com.garsadex.pocket.utils;

import android.content.Context;

/**
 * Shows the unread message count on the launcher icon.
 */
public class UnreadReporter {

    private UnreadReporter() {
    }

    public static void report(Context context, int count) {
        BadgeUtils.setBadgeCount(context, count);
    }
}
