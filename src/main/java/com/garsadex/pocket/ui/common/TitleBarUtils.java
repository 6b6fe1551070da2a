package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;

/**
 * Builds a screen's {@link TitleBar}; items before LEFT_MARKER go left, after it right.
 */
public class TitleBarUtils {

    public static final Boolean LEFT_MARKER = TitleBar.LEFT_MARKER;

    private TitleBarUtils() {
    }

    public static TitleBar create(Context context, ViewProvider provider, TitleBar.StatusBarHost statusBarHost,
            WindowHost window, int titleRes, View.OnClickListener listener, Object... items) {
        return TitleBar.create(context, provider, statusBarHost, window, titleRes, listener, items);
    }
}
