package com.garsadex.pocket.utils.device;

import android.content.Context;

import com.garsadex.pocket.utils.ActivityUtils;

/**
 * The device's identity as the server knows it.
 */
public class DeviceInfoHelper {

    private DeviceInfoHelper() {
    }

    public static String getDeviceId(Context context) {
        return ActivityUtils.getDeviceId(context);
    }
}
