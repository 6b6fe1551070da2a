package com.garsadex.pocket.utils;

import android.app.Activity;
import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;

/**
 * The activity helpers of {@link ActivityUtils} (transitions, UI-thread posting, screen and
 * version facts) plus the login device description.
 */
public class ActivityStats extends ActivityUtils {

    /** The open transition after starting another screen from the activity. */
    public static void record(Activity activity) {
        applyTransition(activity);
    }

    public static void trackStart(Activity activity) {
        applyTransition(activity);
    }

    public static boolean isInBackground(Context context) {
        return isBackground(context);
    }

    /** The device description sent with a login (model, system version, network). */
    public static ApplicationUtils.BuildInfo getLoginDeviceInfo(MoaApplication app) {
        return app.getStorage().getDeviceInfo();
    }
}
