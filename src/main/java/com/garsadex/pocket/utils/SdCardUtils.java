/*
 * Delegates the external storage mount check to StorageUtils, adding nothing else.
 */
package com.garsadex.pocket.utils;

/**
 * External storage state.
 */
public class SdCardUtils {

    private SdCardUtils() {
    }

    public static boolean isMounted() {
        return StorageUtils.isExternalStorageMounted();
    }
}
