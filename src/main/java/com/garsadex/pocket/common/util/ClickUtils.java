package com.garsadex.pocket.common.util;

/**
 * Guard against repeated taps, under the name the apply screens use.
 */
public class ClickUtils {

    /** True when the tap comes less than 700 ms after the last accepted one. */
    public static boolean isFastClick() {
        return FastClickUtils.isFastClick();
    }
}
