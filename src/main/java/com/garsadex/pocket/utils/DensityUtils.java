package com.garsadex.pocket.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density-independent pixels (dp) to screen pixels, rounded to the nearest pixel.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Resources res, float dp) {
        return Math.round(dp * res.getDisplayMetrics().density);
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }
}
