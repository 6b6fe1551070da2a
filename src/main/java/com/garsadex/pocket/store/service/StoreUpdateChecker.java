/*
 * Answers whether the store has something new by reading StorePrefs' show-new flag.
 */
package com.garsadex.pocket.store.service;

import com.garsadex.pocket.store.prefs.StorePrefs;

/**
 * 商店是否有更新（新商品）
 */
public class StoreUpdateChecker {

    public static boolean hasUpdate() {
        return StorePrefs.isShowNew();
    }
}
