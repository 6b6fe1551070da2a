/*
 * Runs a step-by-step location check. start reports the permission and switch checks, then chains
 * a network fix request and a GPS fix request, each with its own timeout, and ends with
 * onFinished. At most one request listener and one timeout runnable are pending at a time, held in
 * currentRequest and currentTimeout; cancelRequest clears both. The running flag makes callbacks
 * that arrive after stop or finish return without reporting. All progress goes through the
 * Listener passed to start.
 */
package com.garsadex.pockettest.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.MoaApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 定位测试: checks the location permission and switches, then asks the network and the GPS
 * provider for one fix each, reporting every step to the listener. Callbacks come on the main
 * thread.
 */
public class LocationTester {

    /**
     * onStep opens a section of the report, onOutput and onError add lines with an importance flag
     * and a newline flag, and onFinished ends a run that was not stopped.
     */
    public interface Listener {
        void onStep(String item);

        void onOutput(String msg, boolean isImportant, boolean newline);

        void onError(String msg, boolean isImportant, boolean newline);

        void onFinished();
    }

    /**
     * Limits in milliseconds, counted from the moment the request is placed: 15 s for the network
     * provider, 40 s for GPS.
     */
    private static final long NETWORK_TIMEOUT = 15 * 1000L;
    private static final long GPS_TIMEOUT = 40 * 1000L;

    private final Context context = MoaApplication.getInstance2();
    /**
     * Timeouts are posted on the main looper, the same looper requestSingleUpdate delivers fixes
     * on. A fix and its timeout therefore never run at the same time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    private Listener listener;
    private LocationListener currentRequest;
    private Runnable currentTimeout;
    private boolean running;

    /** Starts a run; a run still going is stopped first. */
    public void start(Listener listener) {
        // Removes any earlier request and timeout before the new listener is stored, so nothing
        // from the old run reaches the new one.
        stop();
        this.listener = listener;
        running = true;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        listener.onStep("检查定位权限");
        boolean fine = hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        listener.onOutput("精确定位权限: " + (fine ? "已授权" : "未授权"), !fine, true);
        listener.onOutput("粗略定位权限: " + (coarse ? "已授权" : "未授权"), !coarse, true);
        // A missing LocationManager, or neither permission granted, ends the run at once. With
        // only one of the two permissions the run goes on, and each provider below checks the
        // permission it needs.
        if (locationManager == null || (!fine && !coarse)) {
            listener.onError("没有定位权限, 测试结束", true, true);
            finish();
            return;
        }

        listener.onStep("检查定位开关");
        boolean gpsOn = isEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = isEnabled(LocationManager.NETWORK_PROVIDER);
        listener.onOutput("GPS: " + (gpsOn ? "已开启" : "未开启"), !gpsOn, true);
        listener.onOutput("网络定位: " + (networkOn ? "已开启" : "未开启"), !networkOn, true);

        // The network request needs only coarse permission. Its next step starts the GPS request,
        // whose next step finishes the run. GPS usability is read again when its turn comes,
        // because the switch may change during the network wait.
        requestFix(LocationManager.NETWORK_PROVIDER, networkOn && coarse, NETWORK_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                requestFix(LocationManager.GPS_PROVIDER, gpsOnAndFine(), GPS_TIMEOUT, new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /** Cancels the request in progress; no more callbacks follow. */
    public void stop() {
        // Cleared first so that queued callbacks return early. The listener is nulled last, so a
        // finish after stop finds no listener and calls no onFinished.
        running = false;
        cancelRequest();
        listener = null;
    }

    private boolean gpsOnAndFine() {
        return isEnabled(LocationManager.GPS_PROVIDER) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean hasPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any exception from the query counts as switched off.
     */
    private boolean isEnabled(String provider) {
        try {
            return locationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    /** Asks one provider for a single fix, with a time limit; then runs next. */
    private void requestFix(final String provider, boolean usable, long timeout, final Runnable next) {
        // A run stopped in between, for example from inside a listener callback, skips the rest of
        // the chain.
        if (!running) {
            return;
        }
        listener.onStep(provider + " 定位");
        // An unusable provider is reported and skipped straight to next, with no timeout posted.
        if (!usable) {
            listener.onError(provider + " 不可用, 跳过", true, true);
            next.run();
            return;
        }
        // Used for the elapsed time printed with a fix: a fix 3200 ms later prints 3200 ms.
        final long start = System.currentTimeMillis();
        currentRequest = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (!running) {
                    return;
                }
                // The fix and the timeout race each other. Whichever runs first cancels the other
                // through cancelRequest, so next runs only once.
                cancelRequest();
                listener.onOutput("定位成功, 用时 " + (System.currentTimeMillis() - start) + " ms", false, true);
                listener.onOutput(describe(location), false, true);
                next.run();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                // Only reports. The request and the timeout stay in place, so the timeout still
                // moves the chain on.
                if (running) {
                    listener.onError(provider + " 已被关闭", true, true);
                }
            }
        };
        currentTimeout = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                cancelRequest();
                listener.onError(provider + " 定位超时", true, true);
                // On timeout, the provider's cached last position is printed if there is one. A
                // SecurityException from a revoked permission is ignored.
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        listener.onOutput("最近一次位置: " + describe(last), false, true);
                    }
                } catch (SecurityException ignored) {
                }
                next.run();
            }
        };
        try {
            locationManager.requestSingleUpdate(provider, currentRequest, Looper.getMainLooper());
            // The timeout is posted only after the request was accepted. If requestSingleUpdate
            // throws, the catch undoes whatever was set up and moves on to next.
            handler.postDelayed(currentTimeout, timeout);
        } catch (Exception e) {
            cancelRequest();
            listener.onError(provider + " 定位请求失败: " + e.getMessage(), true, true);
            next.run();
        }
    }

    /**
     * Does nothing when nothing is pending. Both fields are nulled, so a second call is a no-op.
     */
    private void cancelRequest() {
        if (currentTimeout != null) {
            handler.removeCallbacks(currentTimeout);
            currentTimeout = null;
        }
        if (currentRequest != null && locationManager != null) {
            try {
                locationManager.removeUpdates(currentRequest);
            } catch (Exception ignored) {
            }
            currentRequest = null;
        }
    }

    private void finish() {
        // The listener is copied first. finish does not null it, so only a stop called earlier
        // keeps onFinished from running.
        Listener l = listener;
        running = false;
        cancelRequest();
        if (l != null) {
            l.onFinished();
        }
    }

    private static String describe(Location location) {
        // Formats the fix's own timestamp, not the time it arrived, so a cached last-known fix
        // shows when it was taken.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
        return "经度 " + location.getLongitude() + ", 纬度 " + location.getLatitude()
                + ", 精度 " + location.getAccuracy() + " 米, 来源 " + location.getProvider() + ", 时间 " + time;
    }
}
