package com.garsadex.pocket.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi adapter of the device.
 */
public class WifiDeviceInfo {

    private final Context context;

    public WifiDeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The adapter's MAC address, or null when unknown. */
    public String getMacAddress() {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
