/*
 * Reads the Wi-Fi state through the system WifiManager, taken from the application context, and
 * turns the connected network into the app's own WifiInfo value. It also joins or logs lists of
 * such values for the attendance screens.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.log.AppLogger;

import java.util.List;

/**
 * The connected Wi-Fi and text forms of Wi-Fi lists for the attendance screens.
 */
public class WifiUtils {

    private WifiUtils() {
    }

    private static WifiManager manager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = manager(context);
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * The connected network (ssid without quotes, bssid, signal level); an empty WifiInfo when
     * not connected.
     */
    public static WifiInfo getCurrentWifi(Context context) {
        WifiInfo info = new WifiInfo();
        WifiManager wm = manager(context);
        android.net.wifi.WifiInfo connected = wm == null ? null : wm.getConnectionInfo();
        // A non-null BSSID is taken as the sign of a connection; otherwise the WifiInfo comes back
        // with its fields untouched.
        if (connected != null && connected.getBSSID() != null) {
            String ssid = connected.getSSID();
            // The system reports a name that decodes as UTF-8 inside double quotes, e.g.
            // "\"office\"" becomes office. The length check keeps a lone quote from being cut to
            // an invalid range.
            if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            info.ssid = ssid;
            info.bssid = connected.getBSSID();
            info.level = connected.getRssi();
        }
        return info;
    }

    /** The names joined by "、", e.g. "office、guest". */
    public static String joinSsids(List<WifiInfo> wifis) {
        StringBuilder sb = new StringBuilder();
        if (wifis != null) {
            for (WifiInfo w : wifis) {
                if (w == null || w.ssid == null) {
                    continue;
                }
                // The separator goes only between names, so skipped entries leave no doubled or
                // trailing mark, and a null or empty list gives "".
                if (sb.length() > 0) {
                    sb.append('、');
                }
                sb.append(w.ssid);
            }
        }
        return sb.toString();
    }

    public static void logWifis(List<WifiInfo> wifis, String tag) {
        if (wifis == null) {
            return;
        }
        for (WifiInfo w : wifis) {
            AppLogger.debug(tag, "wifi: " + w);
        }
    }
}
