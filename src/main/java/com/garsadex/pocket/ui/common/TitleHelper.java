package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.view.View;

import com.garsadex.pocket.uin.common.ViewProvider;
import com.garsadex.pocket.uin.common.WindowHost;

/**
 * {@link TitleBarHelper} with the left/right item names some screens use.
 */
public class TitleHelper extends TitleBarHelper {

    protected TitleHelper(TitleBar bar) {
        super(bar);
    }

    public static TitleHelper create(Context context, ViewProvider provider, TitleBar.StatusBarHost statusBarHost,
            WindowHost window, int titleRes, View.OnClickListener listener, Object... items) {
        return new TitleHelper(TitleBar.create(context, provider, statusBarHost, window, titleRes, listener, items));
    }
}
