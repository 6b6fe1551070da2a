package com.garsadex.pocket.utils;

import android.app.Activity;

/**
 * Screen transition animations.
 */
public class ActivityAnimUtils {

    private ActivityAnimUtils() {
    }

    /** The open transition, after starting a screen from the activity. */
    public static void playEnterAnim(Activity activity) {
        ActivityUtils.applyTransition(activity);
    }
}
