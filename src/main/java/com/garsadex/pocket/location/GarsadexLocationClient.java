/*
 * Wraps the platform LocationManager to deliver fixes and errors as LocationPointInfo to one
 * listener. Every start variant goes through startUpdates. That method stops any earlier request,
 * may answer from a recent last-known fix, registers the GPS and network providers, and arms an
 * optional timeout on the main-thread handler. Fixes reach platformListener on the main looper.
 * deliver records each result with LocationUtils and hands it to the current listener on the main
 * thread. The owners set lets several callers share one client: the unregister that empties it
 * stops updates, and release clears both listener and owners.
 */
package com.garsadex.pocket.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;

import java.util.HashSet;
import java.util.Set;

/**
 * 定位客户端：基于系统 LocationManager（GPS + 网络）取点，结果以 LocationPointInfo 回调。
 * getInstance 返回共享实例；create 为后台服务（自动签到、轨迹上传等）新建独立实例。
 */
public class GarsadexLocationClient {
    private static final String TAG = "location";
    /** 缺少定位权限 */
    public static final int ERROR_NO_PERMISSION = 12;
    /** 定位失败（无可用定位源或超时） */
    public static final int ERROR_LOCATION_FAILED = 13;

    /**
     * 定位回调。
     */
    public interface LocationListener {
        void onLocationChanged(LocationPointInfo info);
    }

    /**
     * Created on the first getInstance call with type 0; nothing shown here replaces it.
     */
    private static GarsadexLocationClient instance;

    /**
     * synchronized, so concurrent first calls still share one instance. Only the first call's
     * context is kept; later contexts are ignored unless passed to init.
     */
    public static synchronized GarsadexLocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new GarsadexLocationClient(context, 0);
        }
        return instance;
    }

    public static GarsadexLocationClient create(Context context) {
        return new GarsadexLocationClient(context, 0);
    }

    /** @param type 调用方的类别（仅用于日志区分，如 2 自动签到、3 自动排班打卡、4 轨迹上传） */
    public static GarsadexLocationClient create(Context context, int type) {
        return new GarsadexLocationClient(context, type);
    }

    private Context context;
    private final int type;
    /**
     * Carries the timeout task and any delivery made off the main thread. stop clears everything
     * queued on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A HashSet, so registering the same owner twice counts once and a single unregister removes
     * it.
     */
    private final Set<Object> owners = new HashSet<>();
    private LocationListener listener;
    /**
     * Default is 2000 ms. startUpdates keeps the current value whenever it is passed zero or less.
     */
    private long interval = 2000L;
    private long cacheValidMs;
    private long timeoutMs;
    private boolean single;
    private boolean running;

    private GarsadexLocationClient(Context context, int type) {
        // Keeps the application context when there is one, rather than a shorter-lived context
        // passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.type = type;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Rebinds the context and stops any request, but leaves the listener and owners as they are.
     */
    public void prepare(Context context) {
        init(context);
        stop();
    }

    public void register(Object owner) {
        owners.add(owner);
    }

    /** 移除调用方；没有调用方时停止定位 */
    public void unregister(Object owner) {
        owners.remove(owner);
        // Even removing an owner that was never registered stops updates if the set ends up empty.
        if (owners.isEmpty()) {
            stop();
        }
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        // Only a running continuous request restarts to pick up the new interval.
        if (running && !single) {
            restart();
        }
    }

    public void start() {
        startUpdates(interval, 0, 0, false);
    }

    public void start(Context context) {
        init(context);
        start();
    }

    public void start(long interval, long cacheValidMs, long timeoutMs, boolean single, LocationListener listener) {
        this.listener = listener;
        startUpdates(interval, cacheValidMs, timeoutMs, single);
    }

    /** 持续定位；needAddress 时定位点缺地址则先逆地址解析再回调 */
    public void startLocation(long interval, boolean needAddress, LocationListener listener) {
        this.listener = needAddress ? new AddressResolvingListener(listener) : listener;
        startUpdates(interval, 0, 0, false);
    }

    /** 单次定位 */
    public void requestLocation() {
        // The first result stops updates, because platformListener stops when single is set.
        startUpdates(interval, 0, 0, true);
    }

    public void requestLocation(long interval) {
        startUpdates(interval, 0, 0, true);
    }

    public void requestSingleLocation(long interval, boolean needAddress, LocationListener listener) {
        this.listener = needAddress ? new AddressResolvingListener(listener) : listener;
        startUpdates(interval, 0, 0, true);
    }

    public void stop() {
        running = false;
        // Also drops the pending timeout and any delivery still queued for the main thread.
        handler.removeCallbacksAndMessages(null);
        LocationManager manager = getManager();
        if (manager != null) {
            try {
                // A SecurityException here is only logged, so stop does not throw it.
                manager.removeUpdates(platformListener);
            } catch (SecurityException e) {
                AppLogger.warn(TAG, "removeUpdates: " + e);
            }
        }
    }

    /** 出错后重新开始：停止并以同样的参数再次定位 */
    public void reset(Context context) {
        init(context);
        // restart reuses the stored interval, cache window, timeout and single flag from the last
        // startUpdates.
        restart();
    }

    public void release() {
        stop();
        listener = null;
        owners.clear();
    }

    private void restart() {
        boolean wasSingle = single;
        stop();
        startUpdates(interval, cacheValidMs, timeoutMs, wasSingle);
    }

    private LocationManager getManager() {
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough.
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void startUpdates(long interval, long cacheValidMs, long timeoutMs, boolean single) {
        stop();
        // Example: a request with interval 0 after a 5000 ms request keeps 5000 ms, while an
        // interval of 1000 switches to 1000 ms.
        this.interval = interval > 0 ? interval : this.interval;
        this.cacheValidMs = cacheValidMs;
        this.timeoutMs = timeoutMs;
        this.single = single;
        AppLogger.debug(TAG, "start location type=" + type + " interval=" + this.interval + " single=" + single);
        LocationManager manager = getManager();
        if (manager == null) {
            deliverError(ERROR_LOCATION_FAILED);
            return;
        }
        if (!hasPermission()) {
            deliverError(ERROR_NO_PERMISSION);
            return;
        }
        try {
            if (cacheValidMs > 0) {
                Location last = bestLastKnown(manager);
                // Example: with cacheValidMs 30000, a last fix 10 s old is delivered at once. A
                // single request ends there without registering providers, while a continuous one
                // goes on to register them.
                if (last != null && System.currentTimeMillis() - last.getTime() < cacheValidMs) {
                    deliver(toPointInfo(last));
                    if (single) {
                        return;
                    }
                }
            }
            boolean any = false;
            SecurityException denied = null;
            // Each provider that exists and is enabled gets registered; a minimum distance of 0
            // makes updates depend only on the interval.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                    try {
                        manager.requestLocationUpdates(provider, this.interval, 0f, platformListener, Looper.getMainLooper());
                        any = true;
                    } catch (SecurityException e) {
                        denied = e;
                    }
                }
            }
            // A SecurityException counts only if no provider registered; it is rethrown into the
            // outer catch and becomes ERROR_NO_PERMISSION. No enabled provider and no exception
            // gives ERROR_LOCATION_FAILED.
            if (!any) {
                if (denied != null) {
                    throw denied;
                }
                deliverError(ERROR_LOCATION_FAILED);
                return;
            }
            // Set only after at least one provider registered, so the timeout task and setInterval
            // act only on a live request.
            running = true;
            if (timeoutMs > 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Fires only if no fix cleared it first. A continuous request reports the
                        // error but keeps listening.
                        if (running) {
                            if (GarsadexLocationClient.this.single) {
                                stop();
                            }
                            deliverError(ERROR_LOCATION_FAILED);
                        }
                    }
                }, timeoutMs);
            }
        } catch (SecurityException e) {
            deliverError(ERROR_NO_PERMISSION);
        }
    }

    private Location bestLastKnown(LocationManager manager) {
        Location best = null;
        // Checks enabled providers only; the newest fix wins, and null means no provider had one.
        for (String provider : manager.getProviders(true)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private final android.location.LocationListener platformListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A continuous request only cancels the pending timeout, so the timeout can fire only
            // before its first fix.
            if (single) {
                stop();
            } else {
                handler.removeCallbacksAndMessages(null);
            }
            deliver(toPointInfo(location));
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

    private void deliverError(int errorCode) {
        LocationPointInfo info = new LocationPointInfo();
        info.success = false;
        info.errorCode = errorCode;
        // poiName carries the same text, so code that reads poiName gets the error message.
        info.errorMessage = errorCode == ERROR_NO_PERMISSION ? "没有定位权限" : "定位失败，请检查定位服务是否开启";
        info.poiName = info.errorMessage;
        info.time = ApplicationUtils.getCurrentTime();
        deliver(info);
    }

    private void deliver(final LocationPointInfo info) {
        // Every result, errors included, is recorded before the listener check, so it is stored
        // even when no listener is set.
        LocationUtils.setLastLocation(info);
        // Read once, so a later setListener or release does not change who receives this result.
        final LocationListener l = listener;
        if (l == null) {
            return;
        }
        // On the main thread the call goes straight through. Other threads post to the handler,
        // where a later stop would drop the queued call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            l.onLocationChanged(info);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    l.onLocationChanged(info);
                }
            });
        }
    }

    static LocationPointInfo toPointInfo(Location location) {
        LocationPointInfo info = new LocationPointInfo();
        info.success = true;
        info.time = location.getTime();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        // radius holds the platform accuracy in meters.
        info.radius = location.getAccuracy();
        info.speed = location.getSpeed();
        info.bearing = location.getBearing();
        info.altitude = location.getAltitude();
        info.mock = location.isFromMockProvider();
        if (location instanceof AMapLocation) {
            AMapLocation a = (AMapLocation) location;
            info.aMapLocation = a;
            info.address = a.getAddress();
            info.province = a.getProvince();
            info.city = a.getCity();
            info.district = a.getDistrict();
            info.poiName = a.getPoiName();
            // For an AMapLocation, success follows AMap's own error code, so an AMap failure still
            // arrives with success false.
            info.success = a.getErrorCode() == AMapLocation.LOCATION_SUCCESS;
            info.errorCode = a.getErrorCode();
        }
        return info;
    }
}
