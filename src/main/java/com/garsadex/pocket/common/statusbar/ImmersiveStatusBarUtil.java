package com.garsadex.pocket.common.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Immersive status bar: the window draws under a transparent status bar (Android 4.4 and later),
 * and the screens leave room for the bar with the height given by getConfig().
 */
public class ImmersiveStatusBarUtil {

    private final Config config;

    public ImmersiveStatusBarUtil(Activity activity) {
        config = new Config(activity);
    }

    /** Whether the system lets the window draw under the status bar. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Makes the status bar of the activity's window transparent with the content under it, or
     * gives the bar back its own area.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void apply(boolean enable, Activity activity) {
        if (!isSupported() || activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (enable) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            decor.setSystemUiVisibility(flags);
        } else if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Sizes of the system bars. */
    public static class Config {

        private final int statusBarHeight;

        public Config(Context context) {
            statusBarHeight = getInternalDimension(context.getResources(), "status_bar_height");
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        private static int getInternalDimension(Resources res, String key) {
            int id = res.getIdentifier(key, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }
    }
}
