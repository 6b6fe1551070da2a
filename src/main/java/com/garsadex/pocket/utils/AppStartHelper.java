package com.garsadex.pocket.utils;

import android.content.Context;

import com.garsadex.pocket.log.AppLogger;

/**
 * Marks the app as in the foreground when it comes back to it.
 */
public class AppStartHelper {

    private AppStartHelper() {
    }

    public static void start(Context context) {
        ActivityUtils.isForeground = true;
        AppLogger.info("AppStartHelper", "enter foreground");
    }
}
