package com.garsadex.pocket.mine.util;

/**
 * 设置页签的角标: 设置页中有新内容 (应用中心、推荐好友、新版本) 时显示.
 */
public final class MineNoticeHelper {

    private MineNoticeHelper() {
    }

    /** 重新计算设置页各项; 算完后经 EventBus 发出 MinePlaceholder, 页签据 hasNotice 更新角标. */
    public static void reset() {
        MinePermissions.refreshAll();
    }

    /** 设置页是否有新内容. */
    public static boolean hasNotice() {
        for (MinePermissions.Permission permission : MinePermissions.Permission.values()) {
            if (MinePermissions.isAvailable(permission)) {
                return true;
            }
        }
        return false;
    }
}
