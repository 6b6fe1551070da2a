package com.garsadex.pocket.bitmapfun;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Device facts the image loading sizes itself by: memory class, HTTP proxy.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** The app's memory class in megabytes (16 when unknown). */
    public static int getMemoryClass(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null ? am.getMemoryClass() : 16;
    }

    /** The HTTP proxy set for the system, or Proxy.NO_PROXY. */
    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return Proxy.NO_PROXY;
        }
        int port = 80;
        try {
            port = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        } catch (NumberFormatException e) {
            // default port
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
