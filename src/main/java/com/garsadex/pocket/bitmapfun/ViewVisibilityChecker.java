package com.garsadex.pocket.bitmapfun;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * Decides whether a list row's image can be bound at once from memory, instead of being loaded.
 */
public class ViewVisibilityChecker {

    private ViewVisibilityChecker() {
    }

    /**
     * True when the row's bitmap (cache id) is already in the memory cache, so it is shown without
     * starting a load; false sends the row through the normal loading path.
     */
    public static boolean shouldDisplay(int position, View mainView, ViewGroup parentView, String id, ImageCache cache) {
        return cache != null && !TextUtils.isEmpty(id) && cache.getBitmapFromMemCache(id) != null;
    }
}
