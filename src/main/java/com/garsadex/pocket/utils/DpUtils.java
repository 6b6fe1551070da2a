/*
 * Converts a length in dp to pixels, using the display metrics of the given resources.
 */
package com.garsadex.pocket.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to pixels.
 */
public class DpUtils {

    private DpUtils() {
    }

    public static float dpToPx(Resources res, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
