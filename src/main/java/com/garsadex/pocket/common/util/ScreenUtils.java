package com.garsadex.pocket.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for panels that take the place of the soft keyboard.
 */
public class ScreenUtils {

    /** Usual height of the soft keyboard, used until the real one is known. */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 260;

    /**
     * Height in pixels for a panel shown instead of the keyboard: the usual keyboard height, at
     * most half the screen.
     */
    public static int getKeyboardHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = Math.round(DEFAULT_KEYBOARD_HEIGHT_DP * dm.density);
        return Math.min(height, dm.heightPixels / 2);
    }
}
