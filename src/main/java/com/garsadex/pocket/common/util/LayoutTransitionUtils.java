/*
 * Enables the default layout-change animations on a ViewGroup, only for a non-null root on SDK
 * levels above 11.
 */
package com.garsadex.pocket.common.util;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.ViewGroup;

/**
 * 布局转换动画工具类
 */
public class LayoutTransitionUtils {

    /**
     * 启用布局改变动画
     */
    @TargetApi(11)
    public static void enableLayoutTransition(ViewGroup root) {
        if (root != null && Build.VERSION.SDK_INT > 11) {
            root.setLayoutTransition(new LayoutTransition());
        }
    }

}
