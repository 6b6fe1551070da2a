package com.garsadex.pocket.common.statusbar;

import android.app.Activity;

/**
 * Status bar tinting for the chat screens: the window draws under the status bar and the screen
 * puts a view of the bar's height (getConfig()) at its top.
 */
public class StatusBarTint {

    private final ImmersiveStatusBarUtil.Config config;

    public StatusBarTint(Activity activity) {
        this.config = new ImmersiveStatusBarUtil.Config(activity);
        if (isSupported()) {
            new ImmersiveStatusBarUtil(activity).apply(true, activity);
        }
    }

    public static boolean isSupported() {
        return ImmersiveStatusBarUtil.isSupported();
    }

    public ImmersiveStatusBarUtil.Config getConfig() {
        return config;
    }
}
