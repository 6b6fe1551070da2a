/*
 * Keeps a GPS update request registered so the receiver stays on, and ignores every fix it
 * delivers. The manager field doubles as the open flag: open sets it only after the request
 * succeeds, and close unregisters the listener and clears the field. Because of this, open and
 * close can be paired any number of times.
 */
package com.garsadex.pocket.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garsadex.pocket.log.AppLogger;

/**
 * 保持 GPS 活跃：后台上报轨迹期间持续监听 GPS，使下一次定位能很快拿到卫星点。
 * open 可重复调用，close 在未打开时什么也不做。
 */
public class GpsLiveHelper {
    private static final String TAG = "GpsLiveHelper";
    /**
     * Updates are asked for at most once a minute with no distance threshold, since the listener
     * discards the points and only keeping GPS on matters.
     */
    private static final long MIN_TIME_MS = 60 * 1000L;

    private LocationManager manager;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public synchronized void open(Context context) {
        if (manager != null) {
            return;
        }
        LocationManager m = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A device without GPS leaves manager null, so a later open tries again.
        if (m == null || !m.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return;
        }
        try {
            // Callbacks go to the main looper, so open can be called from a thread that has no
            // looper.
            m.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0f, listener, Looper.getMainLooper());
            manager = m;
        } catch (SecurityException e) {
            AppLogger.warn(TAG, "open gps live failed: " + e);
        }
    }

    public synchronized void close() {
        if (manager != null) {
            try {
                manager.removeUpdates(listener);
            } catch (SecurityException e) {
                AppLogger.warn(TAG, "close gps live failed: " + e);
            }
            // Cleared even when removal threw, so the next open registers afresh.
            manager = null;
        }
    }
}
