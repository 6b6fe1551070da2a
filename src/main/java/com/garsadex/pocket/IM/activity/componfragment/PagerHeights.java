/*
 * Gives the pager height of the emoji and attachment panels as 185dp converted to pixels for the
 * given resources.
 */
package com.garsadex.pocket.IM.activity.componfragment;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 表情和附件面板翻页区的高度：185dp，与表情面板一致，两个面板切换时输入栏不跳动
 */
public final class PagerHeights {

    private static final int PAGER_HEIGHT_DP = 185;

    private PagerHeights() {
    }

    public static int getPagerHeight(Resources resources) {
        // The value is truncated to an int; at a density of 3.0, 185dp gives 555px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGER_HEIGHT_DP,
                resources.getDisplayMetrics());
    }
}
