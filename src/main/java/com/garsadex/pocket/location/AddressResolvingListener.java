/*
 * Wraps another location listener so that a successful fix with an empty address is reverse
 * geocoded before it is passed on. Failed fixes, and fixes that already carry an address, are
 * forwarded unchanged. The resolver's result is written into the same LocationPointInfo object,
 * which is then forwarded. Failed lookups are retried through a counter held in an instance field,
 * so every fix handled by one wrapper shares that single counter.
 */
package com.garsadex.pocket.location;

import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

/**
 * 逆地址解析监听器：定位成功但地址为空时，通过逆地址解析补全地址。
 */
public class AddressResolvingListener implements GarsadexLocationClient.LocationListener {
    private static String TAG = "location";
    /**
     * The wrapped listener may be null; each forwarding path checks for null before calling it.
     */
    private GarsadexLocationClient.LocationListener listener;

    public AddressResolvingListener(GarsadexLocationClient.LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(final LocationPointInfo locationPointInfo) {
        if (locationPointInfo.success) {
            if (TextUtils.isEmpty(locationPointInfo.address)) {
                AppLogger.warn(TAG, "获取的地址为空，进行逆地址解析");
                // Resetting here gives each new empty-address fix a fresh retry budget, even if a
                // lookup for an earlier fix is still running.
                reGeocodeCount = 0;
                reverseGeocode(locationPointInfo);
            } else {
                if (listener != null) {
                    listener.onLocationChanged(locationPointInfo);
                }
            }
        } else {
            if (listener != null) {
                listener.onLocationChanged(locationPointInfo);
            }
        }
    }

    /**
     * Counts failed lookups for the current fix: 0 → retry (becomes 1), 1 → 2, 2 → 3, then 3 stops
     * retrying, so at most four lookups run.
     */
    private int reGeocodeCount;

    private void reverseGeocode(final LocationPointInfo locationPointInfo) {
        // Builds a new resolver for every attempt, using the coordinates of the fix being
        // completed.
        AddressResolver addressResolver = new AddressResolver(locationPointInfo.latitude, locationPointInfo.longitude);
        addressResolver.resolve(MoaApplication.getInstance2().getApplicationContext(), new AddressResolver.GeocodeListener() {
            @Override
            public void onResult(LatLonPoint latLonPoint, boolean success, int errorCode, String errorMsg, String address, String shortAddress, String district, String province, String city) {
                // 失败时最多重试3次
                if (!success && reGeocodeCount++ < 3) {
                    AppLogger.warn(TAG, "逆地址解析失败, reGeocodeTimes=" + reGeocodeCount + " errorCode=" + errorCode + ", errorMsg=" + errorMsg);
                    reverseGeocode(locationPointInfo);
                } else {
                    AppLogger.warn(TAG, "逆地址解析成功, address=" + address + ", province=" + province + ", city=" + city);
                    // Reached both on success and once retries run out, so the address fields are
                    // overwritten with whatever the final result passed, and the fix is forwarded
                    // in either case.
                    locationPointInfo.address = address;
                    locationPointInfo.shortAddress = shortAddress;
                    locationPointInfo.district = district;
                    locationPointInfo.province = province;
                    locationPointInfo.city = city;
                    if (AddressResolvingListener.this.listener != null) {
                        AddressResolvingListener.this.listener.onLocationChanged(locationPointInfo);
                    }
                }
            }
        });
    }
}
