package com.jalnenix.pullrefresh.ui;

import android.os.Build;

/**
 * Platform level checks for the pull-to-refresh views.
 */
public class APIUtils {
    private APIUtils() {
    }

    /**
     * View.setRotation, setScaleX and setAlpha exist from Honeycomb (API 11) on.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
