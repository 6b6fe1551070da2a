/*
 * Drives repeated location requests on one client and reports a single result through a callback.
 * start() may first return a cached point: either the last in-memory best or a point persisted in
 * the key-value store, if it succeeded and is less than ten minutes old. It then resets state and
 * issues a request. Each fix reaches locationListener, which turns a null fix or a fix near (0,0)
 * into a failure with code 202. In mode 1 it keeps and persists the best fix. In both modes it
 * re-requests only after a failure, and it delivers once the fix count exceeds maxCount. stop()
 * drops the client, so later requests do nothing.
 */
package com.garsadex.pocket.location;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.location.GarsadexLocationClient.LocationListener;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.GeocodeErrorHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>Description: 多次定位取样，直到成功或者达到最大定位次数为止。<br>
 * 取样本: 取N个点，取最小的radius
 */
public class LocationHelper {
    @Retention(RetentionPolicy.SOURCE)
    private @interface LocalModel {
    }

    public LocationHelper(GarsadexLocationClient client) {
        this.client = client;
    }

    private GarsadexLocationClient client;
    private int callCount;
    private LocationPointInfo bestInfo;
    private int mode;
    /**
     * Shared handler for all fixes requested by start(); it mutates the incoming info in place.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(LocationPointInfo info) {
            if (info == null) {
                info = new LocationPointInfo();
                info.errorCode = 202;
                info.success = false;
            } else if (Math.abs(info.latitude) < 0.0001 && Math.abs(info.longitude) < 0.0001) {
                // 接近(0,0)的点判定为失败
                info.errorCode = 202;
                info.success = false;
            }
            // Stamped on arrival, not at the time the fix was taken; isCacheValid measures age
            // from this value.
            info.time = ApplicationUtils.getCurrentTime();

            if (mode == 1) {
                // A first failed fix also becomes the baseline, so a later success always replaces
                // it.
                if (bestInfo == null) {// 取第一个点当比较基准点
                    bestInfo = info;
                    saveLastLocation(bestInfo);
                } else {// 比采样点优则替换掉采样点
                    if (!bestInfo.success) {// 非成功的点，再有一次成功就替换最优点
                        if (info.success) {
                            bestInfo = info;
                            saveLastLocation(bestInfo);
                        }
                    } else {// 成功的点，每次更新radius比最优点更小的替换
                        // Smaller radius wins: with a best radius of 30 and a new successful
                        // radius of 20, the new fix replaces it; a new radius of 30 does not.
                        if (info.success && bestInfo.getRadius() > info.getRadius()) {
                            bestInfo = info;
                            saveLastLocation(bestInfo);
                        }
                    }
                }
                callCount++;

                // With maxCount 5, callCount reaches 6 on the sixth fix, and only then is the
                // callback fired. A successful fix earlier on issues no new request here.
                if (callCount > maxCount) {// 定位次数超过maxCount以后，就不再调定位了
                    if (callback != null) {
                        CallbackUtils.successCallback(callback, bestInfo);
                        // Clears the persisted point after delivery, so the next start() does not
                        // treat it as a leftover.
                        saveLastLocation(null);
                        callback = null;
                    }
                    stopClient();
                } else {// 在maxCount次之内,没成功再定位一次,直到成功或者达到maxCount次为止
                    if (!info.success) {
                        requestLocation(this);
                    }
                }

            } else if (mode == 0) {
                // 定位次数超过maxCount以后，就不再调定位了
                callCount++;
                // This branch never assigns bestInfo, and start() sets it to null, so the callback
                // delivered here receives null.
                if (callCount > maxCount) {
                    if (callback != null) {
                        CallbackUtils.successCallback(callback, bestInfo);
                        saveLastLocation(null);
                        callback = null;
                    }
                    stopClient();
                } else {// 在maxCount次之内,没成功再定位一次,直到成功或者达到maxCount次为止
                    if (!info.success) {
                        requestLocation(this);
                    }
                }
            }
        }
    };
    private int maxCount = 5;// 默认值是定位5次
    private Callback callback;

    public void prepare() {
    }

    /**
     * Unlike stopClient(), this drops the client reference, so requestLocation becomes a no-op
     * afterwards.
     */
    public void stop() {
        client.setListener(null);
        client.stop();
        client = null;
    }

    public void start(int maxCount, int mode, @NonNull Callback callback) {
        // 上次定位的结果如果在有效期内，就直接返回回去
        if (this.callback != null && bestInfo != null && isCacheValid(bestInfo)) {
            AppLogger.debug("LocationHelper", "启动定位容错算法1 把上一次的数据返回回去");
            CallbackUtils.successCallback(this.callback, bestInfo);
        } else {
            LocationPointInfo info = loadLastLocation();
            if (info != null) {
                AppLogger.debug("LocationHelper", "启动定位容错算法2 把上一次的点返回回去 " + info);
                // A persisted point is returned only if it is still valid, but it is cleared
                // either way.
                if (isCacheValid(info)) {
                    CallbackUtils.successCallback(callback, info);
                }
                saveLastLocation(null);
            }
        }
        this.callback = callback;
        this.maxCount = maxCount;
        this.mode = mode;
        callCount = 0;
        bestInfo = null;
        requestLocation(locationListener);
    }

    // 缓存时间10分钟内有效
    private boolean isCacheValid(LocationPointInfo info) {
        // Ten minutes is 600000 in getCurrentTime units: a point aged 599999 is valid, one aged
        // 600000 is not. Failed points are never valid.
        if (!info.success || ApplicationUtils.getCurrentTime() - info.time >= 10 * 60 * 1000) {
            AppLogger.debug("LocationHelper", "缓存点无效");
            return false;
        }
        return true;
    }

    /**
     * Silently does nothing after stop() has nulled the client.
     */
    private void requestLocation(LocationListener listener) {
        if (client != null) {
            client.start(1000L, 15 * 60 * 1000L, 10 * 1000L, true, listener);
        }
    }

    /**
     * Detaches the listener before stopping so late fixes are not counted, and keeps the client so
     * start() can be used again.
     */
    private void stopClient() {
        if (client != null) {
            client.setListener(null);
            client.stop();
        }
    }


    public void checkPermission(@NonNull final Callback callback) {
        requestLocation(new LocationListener() {
            @Override
            public void onLocationChanged(LocationPointInfo info) {
                // Only a failed fix with a permission error counts as denied; a null fix or any
                // other outcome is stored as granted.
                if (info != null && !info.success && GeocodeErrorHelper.isPermissionError(info.errorCode)) {
                    savePermission(false);
                    CallbackUtils.successCallback(callback, false);
                } else {
                    savePermission(true);
                    CallbackUtils.successCallback(callback, true);
                }
                client.stop();
            }
        });
    }

    public Boolean getLastPermission() {
        int pres = MoaApplication.getInstance2().getKvStore().getInt("last_locat_permission", -1);
        // Tri-state result: null means no check has been stored yet, otherwise stored 1 means
        // true.
        return pres == -1 ? null : Boolean.valueOf(pres == 1);
    }

    private void saveLastLocation(LocationPointInfo info) {
        // Passing null clears the entry, and loadLastLocation then returns null.
        MoaApplication.getInstance2()
                .getKvStore()
                .putString("save_last_bast_location_info", info == null ? "" : GsonUtils.toJson(LocationInfoCodec.encode(info)));
    }

    private LocationPointInfo loadLastLocation() {
        String json = MoaApplication.getInstance2().getKvStore().getString("save_last_bast_location_info");
        if (!TextUtils.isEmpty(json)) {
            return LocationInfoCodec.decode(GsonUtils.parseJson(json, LocationInfoCodec.class));
        }
        return null;
    }

    private void savePermission(boolean permission) {
        MoaApplication.getInstance2()
                .getKvStore()
                .putInt("last_locat_permission", permission ? 1 : 0);
    }
}
