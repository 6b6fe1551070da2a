package com.garsadex.pocket.utils;

import android.app.Activity;

import com.garsadex.pocket.log.AppLogger;

/**
 * Notes which screen the user is on, in the log.
 */
public class PageTracker {

    private PageTracker() {
    }

    public static void onPageResume(Activity activity) {
        AppLogger.info("PageTracker", "resume " + activity.getClass().getSimpleName());
    }
}
