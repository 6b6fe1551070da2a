package com.garsadex.pocket.utils.device;

import android.content.Context;

import com.garsadex.pocket.utils.uid.DeviceUidUtils;

/**
 * The device's identity as the server knows it.
 */
public class DeviceInfoHelper {

    private DeviceInfoHelper() {
    }

    public static String getDeviceId(Context context) {
        return DeviceUidUtils.getUid(context);
    }
}
