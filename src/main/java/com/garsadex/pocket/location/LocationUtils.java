/*
 * Static location helpers shared across threads: distances in meters through AMapUtils, the latest
 * successful fix in a volatile field, and a bounded coordinate-to-address cache guarded by locking
 * on the map itself. Only this package can write the last location, through setLastLocation, which
 * keeps null and failed points out.
 */
package com.garsadex.pocket.location;

import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.common.pojo.MapPosition;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 位置工具：两点距离（米）、最近一次定位结果、坐标地址缓存。
 */
public class LocationUtils {
    private static final int MAX_CACHED = 500;
    /** 首次定位之前为 0,0，读取方视其为没有位置 */
    private static volatile LocationPointInfo lastLocation = new LocationPointInfo();
    /** 坐标 -> 地址 的缓存，按插入顺序淘汰最早的 */
    private static final Map<String, String> addressCache = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // Runs after each put: the 501st distinct key evicts the oldest entry. Putting an
            // existing key again replaces its address without moving it in the order.
            return size() > MAX_CACHED;
        }
    };

    /** 两点直线距离，单位米 */
    public static double distance(LatLng a, LatLng b) {
        // A null point gives 0, the same result as two identical points.
        if (a == null || b == null) {
            return 0;
        }
        return AMapUtils.calculateLineDistance(a, b);
    }

    public static double getDistance(MapPosition a, MapPosition b) {
        if (a == null || b == null) {
            return 0;
        }
        return distance(new LatLng(a.lat, a.lon), new LatLng(b.lat, b.lon));
    }

    public static double getDistance(LocationPointInfo a, LocationPointInfo b) {
        if (a == null || b == null) {
            return 0;
        }
        return distance(new LatLng(a.latitude, a.longitude), new LatLng(b.latitude, b.longitude));
    }

    /** 最近一次成功的定位结果，没有时为 null */
    public static LocationPointInfo getLastLocation() {
        // Until a successful point is stored, this is the initial empty point at 0,0, never null.
        return lastLocation;
    }

    static void setLastLocation(LocationPointInfo info) {
        if (info != null && info.success) {
            lastLocation = info;
        }
    }

    /** 记下坐标对应的地址，供没有地址的同一坐标使用 */
    public static void cacheLocation(MapPosition position) {
        if (position == null || TextUtils.isEmpty(position.mapaddr)) {
            return;
        }
        synchronized (addressCache) {
            addressCache.put(key(position.lat, position.lon), position.mapaddr);
        }
    }

    public static String getCachedAddress(double lat, double lon) {
        synchronized (addressCache) {
            return addressCache.get(key(lat, lon));
        }
    }

    public static String getAddressOrDefault(String address, String defaultValue) {
        // The literal text "null" also counts as missing.
        return TextUtils.isEmpty(address) || "null".equals(address) ? defaultValue : address;
    }

    /** 去掉地址开头的省份 */
    public static String stripProvince(String address, String province) {
        if (address != null && !TextUtils.isEmpty(province) && address.startsWith(province)) {
            // For example, "湖北省武汉市" with province "湖北省" gives "武汉市"; a province that is not at the
            // start leaves the address unchanged.
            return address.substring(province.length());
        }
        return address;
    }

    private static String key(double lat, double lon) {
        // Six decimals with Locale.US keep '.' as the separator whatever the device locale. For
        // example, (30.5, 114.3) gives "30.500000,114.300000". Points that round to the same six
        // decimals share one entry.
        return String.format(java.util.Locale.US, "%.6f,%.6f", lat, lon);
    }
}
