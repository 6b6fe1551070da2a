/*
 * Base activity that runs a GarsadexLocationClient and filters its fixes for sign-in. Every fix
 * goes to locationListener, which drops the first skipCount successes. Each later success becomes
 * lastLocation, is measured against signInTarget, is stored in the LocationCache when within the
 * target's radius, and is then passed to locationCallback with the distance. Failures count down
 * failCount, and the third one with no counted fix between them restarts the client; some error
 * kinds also show a throttled toast. The cache is cleared on create and on destroy.
 */
package com.garsadex.pocket.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.LocationUtils;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.GeocodeErrorHelper;
import com.garsadex.pocket.workattendance.api.LocationCache;

/**
 * <b>功能描述</b>：提供定位功能的Activity基类<br />
 */
public class BaseLocationActivity extends BaseImageCacheActivity {

    private static final String TAG5 = BaseLocationActivity.class.getSimpleName();
    protected LocationPointInfo lastLocation;// 最后一次定位信息
    protected SignInTarget signInTarget;// 签到target信息
    /**
     * Number of upcoming successful fixes to ignore. It is set through setSkipCount and goes down
     * once per success; failures do not use it up.
     */
    private int skipCount;// 跳过的位置信息个数
    protected GarsadexLocationClient locationClient;// 定位
    /**
     * Counts down from 3 on each failure. A counted fix or a restart resets it to 3.
     */
    private int failCount = 3;// 定位失败3次之后重新定位一次
    private LocationCallback locationCallback;
    protected LocationCache workAttendanceHelper = LocationCache.getInstance();// 记录签到范围内的定位信息
    /**
     * Time in milliseconds of the last error toast; 0 means no toast has been shown yet.
     */
    protected long lastReportTime = 0;
    private GarsadexLocationClient.LocationListener locationListener = new GarsadexLocationClient.LocationListener() {

        @Override
        public void onLocationChanged(LocationPointInfo locationPointInfo) {
            // Fixes that arrive after the activity is destroyed are dropped.
            if (isActivityDestroyed()) {
                return;
            }
            if (null == locationPointInfo) {
                // 定位失败
                onLocationFailed();
                AppLogger.info(TAG5, "\u5b9a\u4f4d\u7ed3\u679c\u4e3a\u7a7a");
            } else {
                if (locationPointInfo.success) {
                    if (skipCount > 0) {
                        skipCount--;
                    } else {
                        AppLogger.info(TAG5, "\u5b9a\u4f4d\u7ecf\u7eac\u5ea6\uff1a" + locationPointInfo.longitude + ", " + locationPointInfo.latitude);
                        // The distance stays 0 when no sign-in target is set, and the callback
                        // still receives it.
                        double distance = 0d;
                        if (null != signInTarget) {
                            distance = LocationUtils.distance(new LatLng(locationPointInfo.latitude, locationPointInfo.longitude), new LatLng(signInTarget.latitude, signInTarget.longitude));
                            // A fix exactly on the radius counts as inside. For example, with
                            // radius 200, a distance of 150 is cached and 250 is not, yet both
                            // fixes become lastLocation.
                            if (distance <= signInTarget.radius) {
                                workAttendanceHelper.addPoint(locationPointInfo);
                            }
                            AppLogger.info(TAG5, "\u7b7e\u5230\u5b9a\u4f4d\u7ecf\u7eac\u5ea6\uff1a" + signInTarget.longitude + ", " + signInTarget.latitude + "\u5b9a\u4f4d\u8bef\u5dee\u8303\u56f4:" + signInTarget.radius + "\u5b9a\u4f4d\u5b9e\u9645\u8bef\u5dee\uff1a" + distance);
                        }
                        lastLocation = locationPointInfo;
                        failCount = 3;
                        if (null != locationCallback) {
                            locationCallback.locationCallback(lastLocation, workAttendanceHelper, distance);
                        }
                    }
                } else {
                    // Only network, auth, permission and service errors show a toast, with the
                    // fix's poiName as the message. Any other error code just counts as a failure.
                    if (GeocodeErrorHelper.getInstance().isNetworkError(locationPointInfo.errorCode)
                            || GeocodeErrorHelper.getInstance().isAuthError(locationPointInfo.errorCode)
                            || GeocodeErrorHelper.getInstance().isPermissionError(locationPointInfo.errorCode)
                            || GeocodeErrorHelper.getInstance().isServiceError(locationPointInfo.errorCode)) {
                        reportLocationThrottled(locationPointInfo.poiName);
                    }
                    AppLogger.info(TAG5, "\u5b9a\u4f4d\u5931\u8d25");
                    onLocationFailed();
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache comes from LocationCache.getInstance, so clearing it here also drops points
        // collected before this screen opened.
        workAttendanceHelper.clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(workAttendanceHelper!=null){
            workAttendanceHelper.clear();
        }
    }

    /*** 定位方法 **/
    public void startLocation() {
        // Reuses an existing client. stopLocation sets the field to null, so the next call gets
        // the client again and re-attaches the listener.
        if (locationClient == null) {
            locationClient = GarsadexLocationClient.getInstance(this);
        }
        if (locationClient != null) {
            locationClient.setLocationListener(locationListener);
            locationClient.start(this);
        }
    }

    /**
     * 单次定位
     */
    protected void startSingleLocation() {
        if (locationClient != null) {
            // Does nothing until startLocation has set locationClient; the same holds for both
            // start methods below.
            locationClient.requestSingleLocation(1000, true, locationListener);
        }
    }

    protected void startLocationUpdates(boolean single) {
        if (locationClient != null) {
            // The arguments go to the client unchanged. startContinuousLocation is this same call
            // with single set to false.
            locationClient.start(1000, 900000L, 10000, single, locationListener);
        }
    }

    /**
     * 连续定位
     */
    protected void startContinuousLocation() {
        if (locationClient != null) {
            locationClient.start(1000, 900000L, 10000, false, locationListener);
        }
    }


    public void setSignInTarget(SignInTarget signInTarget) {
        this.signInTarget = signInTarget;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }


    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }


    public void onLocationFailed() {
        // Starting from 3, the third failure brings the count to 0, resets it to 3 and restarts.
        // The restart is skipped when the client is null or the activity is finishing.
        failCount = failCount - 1;
        if (failCount <= 0) {
            failCount = 3;
            if (null != locationClient && !isFinishing()) {
                // The order matters: stopping sets locationClient to null, startLocation gets it
                // back with the listener attached, and only then is the single request made.
                stopLocation();
                startLocation();
                startSingleLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (null != locationClient) {
            // 移除定位监听
            locationClient.setLocationListener((GarsadexLocationClient.LocationListener) null);
            // 停止定位
            locationClient.stop();
            locationClient = null;
        }
    }

    protected void reportLocationThrottled(String errorString) {
        // Empty messages are never shown. The first error shows at once, and later ones need more
        // than 5000 ms since the last toast shown. For example, errors at 0, 3000 and 6000 ms
        // after a first toast show only the one at 6000.
        if (!TextUtils.isEmpty(errorString) && (lastReportTime == 0 || System.currentTimeMillis() - lastReportTime > 5000)) {
            lastReportTime = System.currentTimeMillis();
            showToast(errorString);
        }
    }

    /**
     * Receives each counted fix, the shared cache, and the distance to the target, which is 0 when
     * no target is set.
     */
    public interface LocationCallback {
        void locationCallback(LocationPointInfo locationPointInfo, LocationCache cache, double distance);
    }

    /**
     * The sign-in point and allowed radius. The radius is compared directly with the value
     * returned by LocationUtils.distance.
     */
    public static class SignInTarget {
        public double longitude;// 签到经度
        public double latitude;// 签到纬度
        public int radius;// 签到定位误差范围
    }
}
