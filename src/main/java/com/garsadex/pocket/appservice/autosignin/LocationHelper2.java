/*
 * Drives continuous location updates for auto sign-in and checks each fix against sign addresses
 * from a LocationProvider. start only creates the client, while startLocatingWithInterval
 * registers the listener, sets the interval and starts the client once. A fix is dropped when it
 * failed or there are no addresses. Once the provider's current time reaches its late time,
 * locating stops. Otherwise the fix goes to the callback on the first address within the radius.
 * invalidate stops updates but keeps the client, and stop also releases it.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.content.Context;

import com.garsadex.pocket.appservice.autosignin.entity.SignAddress;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.MapUtils;

import java.util.List;

/**
 * 自动签到用的定位：按给定间隔持续定位，定位点落在某个签到地址的范围内且未过截止时间时，
 * 交给 LocationCallback 去签到。
 */
public class LocationHelper2 {

    /** 默认定位间隔 */
    private static final long DEFAULT_INTERVAL = 6000L;

    private final Context context;
    private final String logTag;
    private final LocationProvider provider;
    private LocationCallback callback;
    private GarsadexLocationClient client;
    /**
     * True from client.start until invalidate; it keeps the client from being started twice, or
     * stopped when it is not running.
     */
    private boolean locating;

    private final GarsadexLocationClient.LocationListener listener = new GarsadexLocationClient.LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo info) {
            onLocated(info);
        }
    };

    public LocationHelper2(Context context, String logTag, LocationProvider provider) {
        this.context = context;
        this.logTag = logTag;
        this.provider = provider;
    }

    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    /** 准备定位客户端，不开始定位 */
    public void start() {
        if (client == null) {
            // The client is created lazily and reused until stop releases it.
            client = provider.createClient(context);
        }
    }

    /** 停止定位并释放客户端 */
    public void stop() {
        invalidate();
        if (client != null) {
            client.release();
            client = null;
        }
    }

    public void startLocating() {
        startLocatingWithInterval(DEFAULT_INTERVAL);
    }

    public void startLocatingWithInterval(long interval) {
        start();
        AppLogger.info(logTag, "开始定位, 间隔: " + interval);
        // The listener and interval are applied on every call, so calling again while running
        // changes the interval without restarting the client.
        provider.registerListener(client, listener);
        client.setInterval(interval);
        if (!locating) {
            locating = true;
            client.start();
        }
    }

    /** 停止当前定位，之后的定位结果不再处理 */
    public void invalidate() {
        if (client != null) {
            provider.unregisterListener(client);
            if (locating) {
                client.stop();
            }
        }
        locating = false;
    }

    private void onLocated(LocationPointInfo info) {
        if (info == null || !info.success) {
            AppLogger.info(logTag, "定位失败" + (info != null ? ": " + info.errorCode : ""));
            return;
        }
        // Both times come from the provider, so they share its unit. At or after the late time,
        // updates stop until locating is started again.
        if (provider.getCurrentTime() >= provider.getLateTime()) {
            AppLogger.info(logTag, "已过截止时间, 停止定位");
            invalidate();
            return;
        }
        List<SignAddress> addresses = provider.getSignAddresses();
        if (addresses == null || addresses.isEmpty()) {
            AppLogger.info(logTag, "没有签到地址");
            return;
        }
        double radius = provider.getRadius();
        for (SignAddress address : addresses) {
            double distance = MapUtils.calculateDistance(info.latitude, info.longitude, address.latitude, address.longitude);
            // The first address within the radius wins and the rest are not checked. For example,
            // with radius 200, a fix at distance 150 from the first listed address is reported
            // even if a later address is closer.
            if (distance <= radius) {
                AppLogger.info(logTag, "定位点在签到范围内, 距离: " + distance + ", 地址: " + address.address);
                if (callback != null) {
                    callback.broadcastSignInLocation(info);
                }
                return;
            }
        }
        AppLogger.info(logTag, "定位点不在签到范围内: " + info.latitude + "," + info.longitude);
    }

    /** 定位到签到范围内时回调 */
    public interface LocationCallback {
        void broadcastSignInLocation(LocationPointInfo locationInfo);
    }

    /** 签到地址、范围和时间, 以及定位客户端 */
    public interface LocationProvider {
        List<SignAddress> getSignAddresses();

        /** 签到范围 (米) */
        double getRadius();

        /** 截止时间, 之后不再定位 */
        long getLateTime();

        long getCurrentTime();

        void registerListener(GarsadexLocationClient locationHelper, GarsadexLocationClient.LocationListener listener);

        void unregisterListener(GarsadexLocationClient locationHelper);

        GarsadexLocationClient createClient(Context context);
    }
}
