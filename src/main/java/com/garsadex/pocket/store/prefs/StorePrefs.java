/*
 * Reads and writes one boolean in the application's KV store, false when unset. AccountService
 * writes the same "store_new_flag" key through its own setters.
 */
package com.garsadex.pocket.store.prefs;

import com.garsadex.pocket.MoaApplication;

/**
 * 商店的本地标志：应用中心有新商品（与 AccountService、MinePermissions 同一个键）
 */
public class StorePrefs {

    private static final String KEY_STORE_NEW_FLAG = "store_new_flag";

    public static boolean isShowNew() {
        return MoaApplication.getInstance2().getKvStore().getBoolean(KEY_STORE_NEW_FLAG, false);
    }

    public static void setShowNew(boolean show) {
        MoaApplication.getInstance2().getKvStore().putBoolean(KEY_STORE_NEW_FLAG, show);
    }
}
