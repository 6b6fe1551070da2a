/*
 * Wraps the shared location client for one screen. A single listener records each successful fix
 * in the LocationCache instance and hands it to the location callback. Failures go to the error
 * callback, or to the location callback when no error callback is set. Each request method
 * prepares the client first, stopLocating halts it, and release detaches everything and empties
 * the cache.
 */
package com.garsadex.pocket.workflow.custom;

import android.content.Context;

import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.workattendance.api.LocationCache;

/**
 * 表单中"位置"一项的定位: init 后 startLocating 准备客户端, requestLocation (持续) 或
 * requestSingleLocation (单次) 开始定位. 成功的定位点交给 LocationCallback, 失败的交给 LocationErrorCallback
 * (未设时也交给 LocationCallback). 调用方在失败多次后用 stopLocating + startContinuousLocation 重来,
 * 用完 stopLocating, 界面销毁时 release.
 */
public class LocationHelper {

    public interface LocationCallback {
        void locationCallback(LocationPointInfo info, LocationCache cache, double distance);
    }

    public interface LocationErrorCallback {
        void errorCallback(LocationPointInfo info, int errorCode, String errorDesc);
    }

    private final Context context;
    private GarsadexLocationClient client;
    private LocationCallback locationCallback;
    private LocationErrorCallback errorCallback;
    /**
     * The instance LocationCache.getInstance() returns; init and release both empty it.
     */
    private final LocationCache cache = LocationCache.getInstance();

    /**
     * The only listener passed to the client; it forwards each fix according to the callbacks set
     * at that moment.
     */
    private final GarsadexLocationClient.LocationListener listener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo info) {
            // A successful fix is cached and reported with a distance of 0.
            if (info != null && info.success) {
                cache.addPoint(info);
                if (locationCallback != null) {
                    locationCallback.locationCallback(info, cache, 0);
                }
            } else if (errorCallback != null) {
                // A null fix is reported as ERROR_LOCATION_FAILED with no description; otherwise
                // the fix's own error code is reported, with its poiName as the description.
                errorCallback.errorCallback(info, info == null ? GarsadexLocationClient.ERROR_LOCATION_FAILED : info.errorCode,
                        info == null ? null : info.poiName);
            } else if (locationCallback != null) {
                // With no error callback, the failed fix (possibly null) goes to the location
                // callback, whose caller must check success.
                locationCallback.locationCallback(info, cache, 0);
            }
        }
    };

    public LocationHelper(Context context) {
        this.context = context;
    }

    /** Clears the points of an earlier screen. */
    public void init() {
        cache.clear();
    }

    /** Prepares the shared location client; locating starts with requestLocation. */
    public void startLocating() {
        // The client is fetched and prepared only once, until release drops it.
        if (client == null) {
            client = GarsadexLocationClient.getInstance(context);
            client.prepare(context);
        }
    }

    public void setLocationCallback(LocationCallback callback) {
        this.locationCallback = callback;
    }

    public void setErrorCallback(LocationErrorCallback callback) {
        this.errorCallback = callback;
    }

    /** Continuous location, one fix a second. */
    public void requestLocation() {
        startLocating();
        client.startLocation(1000, true, listener);
    }

    public void requestSingleLocation() {
        startLocating();
        // Same interval and flag as requestLocation, but asks the client for one fix.
        client.requestSingleLocation(1000, true, listener);
    }

    /** Starts again with a 15 minute cache and a 10 s timeout, single or continuous. */
    public void startContinuousLocation(boolean single) {
        startLocating();
        client.start(1000, 900000L, 10000, single, listener);
    }

    public void stopLocating() {
        // Safe to call before any request: with no client there is nothing to stop.
        if (client != null) {
            client.stop();
        }
    }

    public void release() {
        stopLocating();
        if (client != null) {
            // Detaches the listener and drops the client, so a later request prepares a new one,
            // and no callback reaches a destroyed screen.
            client.setLocationListener((GarsadexLocationClient.LocationListener) null);
            client = null;
        }
        locationCallback = null;
        errorCallback = null;
        cache.clear();
    }
}
