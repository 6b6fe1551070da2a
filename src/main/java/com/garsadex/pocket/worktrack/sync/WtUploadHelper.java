/*
 * Decides whether the current user should upload a location now and schedules the next wake-up
 * alarm, both from the ordinary setting cached in WtSyncService. isUploadEnabled combines three
 * checks on that setting: upload opted in, today has time points, and the current time of day lies
 * in one of the paired start/stop periods. refreshState turns the same periods into the next
 * future period start, looking up to eight days ahead, and hands it to ProxyServiceAlarmReceiver.
 * The GPS keep-alive and wake-lock flags persist in the app key-value store, the first set from a
 * server list of phone models. upload sends one location point with device, network and battery
 * details.
 */
package com.garsadex.pocket.worktrack.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.loop.ProxyServiceAlarmReceiver;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.worktrack.PB_WtAppInfo;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPhoneSettingReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetPhoneSettingRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPhoneInfo;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPhoneSetting;
import com.garsadex.pocket.protobuf.worktrack.PB_WtPoint;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUplopadInfo;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserUploadReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserUploadRsp;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.worktrack.activity.WorkTrackMainListActivity;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;

import java.util.Calendar;
import java.util.List;

/**
 * 外勤轨迹位置上报：上报开关与时间判断、下一次唤醒闹钟、GPS 保活/WakeLock 开关，以及把一个定位点上报到服务器。
 */
public class WtUploadHelper {
    private static final String TAG = "WtUploadHelper";
    /**
     * Key-value store keys for the two persisted flags; both read as false until set.
     */
    private static final String KEY_GPS_LIVE = "wt_gps_keep_alive";
    private static final String KEY_WAKE_LOCK = "wt_wake_lock";
    /**
     * Fixed day length used to step from one day to the next; dayStart uses the calendar for
     * midnight.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** 默认上报间隔（分钟） */
    private static final int DEFAULT_FREQUENCY = 5;
    private static final int GPS_SETTING_TYPE = 1; // PB_WtPhoneSettingType.OPEN_GPS

    /** 最近一次的电量，0~1，未知时为 -1 */
    private static volatile float batteryPercentage = -1f;

    private static PreferenceStore store() {
        return MoaApplication.getInstance2().getKvStore();
    }

    private static WtSettingOrdinary setting() {
        // Every check below reads this cache, so results change as soon as
        // WtSyncService.modifyOrdinarySetting updates it.
        return WtSyncService.ordinarySettingSync.get();
    }

    // ---- 开关 ----

    public static boolean isGpsLiveEnabled() {
        return store().getBoolean(KEY_GPS_LIVE, false);
    }

    public static void enableGpsKeepAlive() {
        store().putBoolean(KEY_GPS_LIVE, true);
    }

    public static void disableGpsKeepAlive() {
        store().putBoolean(KEY_GPS_LIVE, false);
    }

    public static boolean isWakeLockEnabled() {
        return store().getBoolean(KEY_WAKE_LOCK, false);
    }

    public static void enableWakeLock() {
        store().putBoolean(KEY_WAKE_LOCK, true);
    }

    public static void disableWakeLock() {
        store().putBoolean(KEY_WAKE_LOCK, false);
    }

    public static void updateBatteryPercentage(float percentage) {
        batteryPercentage = percentage;
    }

    // ---- 上报条件 ----

    /** 有定位时间且本人已同意上报 */
    public static boolean isTrackOpen() {
        WtSettingOrdinary s = setting();
        return s != null && s.time != null && s.uploadLocation == 1;
    }

    /** 今天是否为上报日 */
    public static boolean isTrackDay() {
        WtSettingOrdinary s = setting();
        // Today counts as an upload day whenever getTimePointsOf returns a list for now, even an
        // empty one.
        return s != null && s.time != null && s.time.getTimePointsOf(ApplicationUtils.getCurrentTime()) != null;
    }

    /** 当前时刻是否在今天的某个上报时段内 */
    public static boolean isTrackTime() {
        WtSettingOrdinary s = setting();
        if (s == null || s.time == null) {
            return false;
        }
        long now = ApplicationUtils.getCurrentTime();
        List<WtTimePoint> points = s.time.getTimePointsOf(now);
        // Milliseconds since local midnight, the same scale as the time point values; 10:30 gives
        // 37,800,000.
        long ofDay = now - dayStart(now);
        for (long[] period : periods(points)) {
            // Both ends are inclusive, so the exact stop time still counts as inside a period.
            if (ofDay >= period[0] && ofDay <= period[1]) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUploadEnabled() {
        // All three must hold; isTrackTime alone would pass on a day with periods even when the
        // user declined upload.
        return isTrackOpen() && isTrackDay() && isTrackTime();
    }

    /** 关闭本地上报开关（服务器告知未开启时） */
    public static void disableUpload() {
        // 0 marks upload as declined in the cache, after which refreshState clears the stored
        // alarm time.
        WtSyncService.modifyOrdinarySetting(0);
        refreshState();
    }

    /** 上报间隔，毫秒 */
    public static long getUploadInterval() {
        WtSettingOrdinary s = setting();
        // A zero, negative or missing frequency falls back to 5 minutes; frequency 10 gives
        // 600,000 ms.
        int minutes = s != null && s.frequency > 0 ? s.frequency : DEFAULT_FREQUENCY;
        return minutes * 60 * 1000L;
    }

    /**
     * 按当前设置安排下一次唤醒：下一个上报时段的开始时刻（今天或之后 7 天内）。
     * 未开启上报时清除已记下的闹钟时间。
     */
    public static void refreshState() {
        Context context = MoaApplication.getInstance2().getApplicationContext();
        // When not open, the alarm time is cleared instead of scheduled; isTrackDay and
        // isTrackTime are not consulted here.
        if (!isTrackOpen()) {
            ProxyServiceAlarmReceiver.clearAlarmTime();
            return;
        }
        long next = nextStartTime(setting().time, ApplicationUtils.getCurrentTime());
        // -1 means no period start in the coming eight days; then no alarm is set and any existing
        // one is left untouched by this call.
        if (next > 0) {
            ProxyServiceAlarmReceiver.setAlarm(context, BroadcastActions.ACTION_WT_UPLOAD_ALARM, next);
        }
    }

    private static long nextStartTime(WtLocationTime time, long now) {
        long day = dayStart(now);
        // Checks today and the next 7 days and returns the first period start strictly after now,
        // taking periods in list order: at 09:00 with a daily 08:00–12:00 period, today's 08:00 is
        // past, so tomorrow's 08:00 is returned.
        for (int i = 0; i < 8; i++, day += DAY_MS) {
            // 取当天中午判断，避免夏令时切换带来的偏差
            for (long[] period : periods(time.getTimePointsOf(day + DAY_MS / 2))) {
                long start = day + period[0];
                if (start > now) {
                    return start;
                }
            }
        }
        return -1;
    }

    /** 按 index 配对的 [上班, 下班] 时段，时刻为当天零点起的毫秒数 */
    private static java.util.List<long[]> periods(List<WtTimePoint> points) {
        java.util.List<long[]> list = new java.util.ArrayList<long[]>();
        if (points == null) {
            return list;
        }
        for (WtTimePoint start : points) {
            // Each start (type 0) is paired with every stop (type 1) sharing its index; unmatched
            // starts yield nothing, and two stops with one index give two periods.
            if (start == null || start.type != 0) {
                continue;
            }
            for (WtTimePoint stop : points) {
                if (stop != null && stop.type == 1 && stop.index == start.index) {
                    list.add(new long[]{start.time, stop.time});
                }
            }
        }
        return list;
    }

    private static long dayStart(long time) {
        // Uses the default time zone, so periods are measured from local midnight.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- 手机设置：哪些机型需要 GPS 保活 ----

    public static PB_WtGetPhoneSettingReq buildPhoneSettingReq() {
        PB_WtGetPhoneSettingReq req = new PB_WtGetPhoneSettingReq();
        req.type = GPS_SETTING_TYPE;
        return req;
    }

    /** 本机品牌与型号在服务器下发的名单中时打开 GPS 保活，否则关闭 */
    public static void savePhoneSetting(PB_WtGetPhoneSettingRsp rsp) {
        boolean match = false;
        if (rsp != null && rsp.open_gps != null) {
            for (PB_WtPhoneSetting s : rsp.open_gps) {
                // The brand must match case-insensitively; a null or empty model in an entry
                // matches every model of that brand.
                if (s != null && Build.BRAND != null && Build.BRAND.equalsIgnoreCase(s.bread)
                        && (s.model == null || s.model.length() == 0 || s.model.equalsIgnoreCase(Build.MODEL))) {
                    match = true;
                    break;
                }
            }
        }
        AppLogger.info(TAG, "savePhoneSetting gps keep alive = " + match);
        // The flag is rewritten on every call, so a response without a match turns keep-alive off.
        if (match) {
            enableGpsKeepAlive();
        } else {
            disableGpsKeepAlive();
        }
    }

    public static void openUploadTestPage(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackMainListActivity.class));
    }

    // ---- 上报 ----

    /** 上报一个定位点；失败时 CallbackInfo.data 为服务器的应答（可能为 null） */
    public void upload(LocationPointInfo info, final Callback callback) {
        // A null or failed point is reported as an error without any request: a fixed code when
        // info is null, otherwise the point's own errorCode.
        if (info == null || !info.success) {
            CallbackUtils.errorCallback(callback, info == null ? 202 : info.errorCode);
            return;
        }
        PB_WtUserUploadReq req = new PB_WtUserUploadReq();
        req.info = buildUploadInfo(info);
        new NetTask<PB_WtUserUploadReq, PB_WtUserUploadRsp>("wtUpload")
                .setRequest(req)
                .setCommand((short) 87, ProtocolCodes.WT_USER_UPLOAD, PB_WtUserUploadRsp.class)
                .execute(callback);
    }

    private PB_WtUplopadInfo buildUploadInfo(LocationPointInfo info) {
        Context context = MoaApplication.getInstance2().getApplicationContext();
        PB_WtPoint point = new PB_WtPoint();
        // Coordinates are narrowed to float for the request.
        point.latitude = (float) info.latitude;
        point.longitude = (float) info.longitude;
        point.radius = info.radius;
        point.time = info.time;
        point.type = info.locType;
        point.addr = info.address;

        PB_WtUplopadInfo up = new PB_WtUplopadInfo();
        up.point = point;
        up.position_time = info.time;
        up.server_time = ApplicationUtils.getCurrentTime();
        // Battery is sent only after updateBatteryPercentage has stored a value of 0 or more.
        if (batteryPercentage >= 0) {
            up.electricity = batteryPercentage;
        }
        Integer network = networkType(context);
        // With no active connection, network_type is left unset.
        if (network != null) {
            up.network_type = network;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 1 when the GPS provider is enabled at upload time, else 0.
        up.gps_button = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
        up.simulated_position = info.mock ? 1 : 0;
        PB_WtPhoneInfo phone = new PB_WtPhoneInfo();
        phone.phone_info = Build.BRAND + " " + Build.MODEL;
        phone.system_info = "Android " + Build.VERSION.RELEASE;
        up.phone_info = phone;
        PB_WtAppInfo app = new PB_WtAppInfo();
        app.infos = java.util.Collections.singletonList(context.getPackageName());
        up.app_info = app;
        return up;
    }

    /** PB_WtNetworkType 的值：1 WiFi，2/3/4 为 2G/3G/4G；无网络时为 null */
    private static Integer networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return null;
        }
        // Wi-Fi is checked first, so mobile subtypes only matter for other connection types.
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // The listed older mobile types map to 2, LTE to 4, and every other subtype, unknown ones
        // included, to 3.
        switch (ni.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }
}
