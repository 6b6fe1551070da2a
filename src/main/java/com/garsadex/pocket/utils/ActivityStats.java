package com.garsadex.pocket.utils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;

/**
 * The activity helpers of {@link ActivityUtils} (transitions, UI-thread posting, screen and
 * version facts) plus the login device description.
 */
public class ActivityStats extends ActivityUtils {

    /** The device description sent with a login (model, system version, network). */
    public static ApplicationUtils.BuildInfo getLoginDeviceInfo(MoaApplication app) {
        return app.getStorage().getDeviceInfo();
    }
}
