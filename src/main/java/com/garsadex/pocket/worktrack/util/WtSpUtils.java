/*
 * Reads and writes one boolean flag in the application key-value store. It reads false until
 * setPermitSynced stores a value.
 */
package com.garsadex.pocket.worktrack.util;

import com.garsadex.pocket.MoaApplication;

/**
 * 外勤轨迹的本地标记（保存在应用的键值存储中）。
 */
public class WtSpUtils {
    private static final String KEY_PERMIT_SYNCED = "wt_permit_synced";

    /** 是否已同步到过外勤轨迹相关权限 */
    public static boolean isPermitSynced() {
        return MoaApplication.getInstance2().getKvStore().getBoolean(KEY_PERMIT_SYNCED, false);
    }

    public static void setPermitSynced(boolean synced) {
        MoaApplication.getInstance2().getKvStore().putBoolean(KEY_PERMIT_SYNCED, synced);
    }
}
