/*
 * Adapts the day's attendance record to the auto sign-in machinery by loading it into a shared
 * field and exposing it through a LocationHelper2.LocationProvider and an
 * AutoSignInScheduler.SignInState. It answers the scheduler's SignInCallback by delegating to
 * alarm, config, sync and data helpers. refreshAttendance must run before the provider and state
 * read the record, because most of their getters dereference it without a null check. The location
 * check stores its result in a second field, which broadcastSignInLocation later sends, with the
 * sign-in coordinates, to the AUTO_SIGN_IN_ACTION_RECEIVER action.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.ServiceController;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.autosignin.entity.SignAddress;
import com.garsadex.pocket.appservice.autosignin.entity.SignType;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.AttendanceDataLoader;
import com.garsadex.pocket.workattendance.api.AttendanceUtils;
import com.garsadex.pocket.workattendance.api.AutoSignConfig;
import com.garsadex.pocket.workattendance.data.AttendResult;
import com.garsadex.pocket.workattendance.net.AutoLocResult;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自动签到服务控制者
 */
public class AutoSignInController extends AutoSignInServiceBase implements LocationHelper2.LocationCallback, AutoSignInScheduler.SignInCallback {

    //当前考勤数据
    private AttendResult attendance;
    //自动服务定位结果
    private AutoLocResult autoLocResult;

    /**
     * Requires attendance to be non-null. autoLocResult holds whatever the last isLocationValid
     * call stored, and is null if that has never run on this instance.
     */
    @Override
    public void broadcastSignInLocation(LocationPointInfo locationInfo) {
        Intent intent = new Intent(BroadcastActions.AUTO_SIGN_IN_ACTION_RECEIVER);
        intent.putExtra("workattence_id", attendance.getId());
        intent.putExtra("sign_in_lat", locationInfo.latitude);
        intent.putExtra("sign_in_lon", locationInfo.longitude);
        intent.putExtra("address", locationInfo.shortAddress);
        intent.putExtra("index_id", attendance.getIndexId());
        intent.putExtra("auto_loc_result", autoLocResult);
        FragmentUtils.sendBroadcast(MoaApplication.getInstance2().getApplicationContext(), intent);
    }

    @Override
    public void refreshAttendance() {
        try {
            // The local clock plus the server offset is formatted to a date and parsed back, so
            // the record looked up is the one for the server-side date as formatDate renders it.
            AttendResult attendLocal = AttendanceDataLoader.loadAttendance(TimeUtils.parseDate(TimeUtils.formatDate(TimeUtils.getCalendar().getTimeInMillis() + ApplicationUtils.getServerTimeOffset())));
            this.attendance = attendLocal;
        } catch (Exception e) {
            // Any failure leaves attendance null, so isAttendEnabled returns false and getSignType
            // returns null, and the scheduler's check takes its not-allowed branch.
            e.printStackTrace();
            this.attendance = null;
        }
    }

    @Override
    public void logAttendanceInfo() {
        // Dereferences attendance without a check; the scheduler calls it only after
        // isAttendEnabled has returned true, which needs a non-null record.
        AppLogger.info(getTag(), "考勤信息: 开始时间： " + new Date(attendance.getStartTime()).toLocaleString()
                + "； 迟到时间： " + new Date(attendance.getLateTime()).toLocaleString()
                + "； 服务ID: " + attendance.getId()
                + "; 考勤点经度: " + attendance.getLongitude()
                + "; 考勤点纬度: " + attendance.getLatitude()
                + "; 考勤点地址: " + attendance.getAddress()
                + "; 考勤类型: " + attendance.getAttendType()
                + "; 多地址信息: " + attendance.getMultiAddressInfo());
    }

    @Override
    public void logAttendanceStatus() {
        // Unlike logAttendanceInfo, this tolerates a null record.
        if (attendance != null) {
            AppLogger.info(getTag(), "考勤状态: " + attendance.getStatus() + "; 考勤是否开启: " + attendance.isOpen());
        } else {
            AppLogger.info(getTag(), "考勤数据为null");
        }
    }


    @Override
    public boolean isAutoSignOff() {
        // True when the global auto-sign switch in AutoSignConfig is off; the scheduler checks it
        // in every check and again when the alarm task fires.
        return !AutoSignConfig.isTotalAutoSignOn();
    }

    @Override
    public void setAlarm() {

        AutoSignInAlarmReceiver.scheduleAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    @Override
    public void setAutoSignEnabled(boolean isNextDay) {
        // The scheduler passes true only when today's data is already synced but signing isn't
        // allowed, just before it stops polling.
        AutoSignInAlarmReceiver.scheduleNextDayAlarm(MoaApplication.getInstance2().getApplicationContext(), isNextDay);
    }

    @Override
    public void cancelAlarm() {
        // Delegates to registerAntiSleepAlarm; the scheduler calls this at the start of a check
        // only when isAlarmSet returned true.
        AutoSignInAlarmReceiver.registerAntiSleepAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    @Override
    public boolean isAlarmSet() {
        // Returns what cancelAntiSleepAlarm reports; the scheduler also calls it with the result
        // discarded just before each requestStop.
        return AutoSignInAlarmReceiver.cancelAntiSleepAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    @Override
    public boolean isSyncedToday() {
        return AttendanceUtils.hasSyncedToday();
    }

    @Override
    public void reloadDatabase() {
        // loadLocalData and reloadDatabase both run the same ServiceController.loadData; the
        // scheduler picks reloadDatabase only after it had to reopen the database.
        ServiceController.loadData();
    }

    @Override
    public void loadLocalData() {
        ServiceController.loadData();
    }

    @Override
    public void onWifiNetwork() {
        // Reached from the scheduler's NetChangeWatcher when a throttled connectivity change finds
        // a WIFI network.
        startSigning();
    }

    //定位提供者
    @Override
    protected LocationHelper2.LocationProvider getLastWorkTime() {
        // Each call builds a fresh provider, but every getter reads the controller's current
        // attendance field, so a later refreshAttendance is seen by providers already handed out.
        return new LocationHelper2.LocationProvider() {

            @Override
            public List<SignAddress> getSignAddresses() {
                // Returns null with no record; with a record the list is never empty, since an
                // empty position list falls back to the record's single address.
                if (attendance == null) {
                    return null;
                } else {
                    List<SignAddress> addresses = new ArrayList<SignAddress>();
                    // Example: a record with no positions yields one SignAddress from its own
                    // address and coordinates; with three WaPositions it yields three and the
                    // record's own coordinates are not used.
                    if (!CollectionUtils.isNotEmpty(attendance.getPositions())) {
                        addresses.add(new SignAddress(attendance.getAddress(), attendance.getLatitude(),
                                attendance.getLongitude()));
                    } else {
                        for (WaPosition geoPoint : attendance.getPositions()) {
                            addresses.add(new SignAddress(geoPoint.address,
                                    geoPoint.latitude, geoPoint.longitude));
                        }
                    }
                    return addresses;
                }
            }

            @Override
            public double getRadius() {
                // Like getLateTime below, this needs a non-null record.
                return attendance.getRadius();
            }

            @Override
            public long getLateTime() {
                // Here lateTime is the record's late time, whereas the SignInState's getLateTime
                // returns its end time.
                return attendance.getLateTime();
            }

            @Override
            public long getCurrentTime() {
                return ApplicationUtils.getCurrentTime();
            }

            @Override
            public void registerListener(GarsadexLocationClient locationHelper, GarsadexLocationClient.LocationListener listener) {
                locationHelper.setListener(listener);
            }

            @Override
            public void unregisterListener(GarsadexLocationClient locationHelper) {
                locationHelper.setListener((GarsadexLocationClient.LocationListener) null);
            }

            @Override
            public GarsadexLocationClient createClient(Context context) {
                return GarsadexLocationClient.create(context, 2);
            }
        };
    }

    //自动服务参数
    @Override
    protected AutoSignInScheduler.SignInState getLastWorkKey() {
        // Built fresh per call and reads the live attendance field, so within one check it sees
        // the record refreshAttendance has just loaded.
        return new AutoSignInScheduler.SignInState() {
            @Override
            public boolean isAttendEnabled() {
                // Null-safe; the scheduler evaluates it first, so isStatusSignable, getLateTime
                // and getDeadline run only with a record.
                return attendance != null ? attendance.isOpen() : false;
            }

            @Override
            public SignType getSignType() {
                if (attendance != null) {
                    // locType 0 maps to ADDRESS and 1 to WIFI; any other value, or no record,
                    // gives null, which matches neither type, so no network watcher is registered
                    // and the alarm task never starts locating.
                    switch (attendance.getLocType()) {
                        case 0:
                            return SignType.ADDRESS;
                        case 1:
                            return SignType.WIFI;
                    }
                }
                return null;
            }

            @Override
            public boolean isStatusSignable() {
                // A null status counts as signable; otherwise the four listed statuses block
                // signing and every other status allows it.
                return attendance.getStatus() == null || (attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_SIGN_SUCCESS
                        && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_AUTO_SIGN_EXCEPTION_NO_REASON
                        && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_SIGN_EXCEPTION
                        && attendance.getStatus() != TwiceAttendItem.AttendResultStatue.WA_INVALID);
            }

            @Override
            public long getStartTime() {
                return attendance.getStartTime();
            }

            @Override
            public long getLateTime() {
                // The scheduler's getLateTime is the record's end time and getDeadline is its late
                // time: checks stop doing work once the end time passes, while the wake-lock
                // window and the alarm are measured from the late time.
                return attendance.getEndTime();
            }

            @Override
            public long getDeadline() {
                return attendance.getLateTime();
            }

            @Override
            public boolean isLocationValid() {
                // Has a side effect: it stores the check result, which broadcastSignInLocation
                // later sends as auto_loc_result; the scheduler calls it only for the WIFI type.
                autoLocResult = AttendanceDataLoader.checkAutoLocation(attendance);
                return autoLocResult.startLoc;
            }

            @Override
            public long getCurrentTime() {
                return ApplicationUtils.getCurrentTime();
            }

            @Override
            public long getServerTimeOffset() {
                return ApplicationUtils.getServerTimeOffset();
            }
        };
    }

    //标志
    @Override
    protected String getTag() {
        return "auto_sign_in";
    }

    @Override
    public void onSignCancelled() {
        // Clears a static flag on AutoSignInActionReceiver, so it affects every user of that
        // class.
        AutoSignInActionReceiver.isSigning = false;
    }

    @Override
    protected ServiceTarget getServiceType() {
        return ServiceTarget.AUTO_SIGN_IN;
    }

    @Override
    public BroadcastReceiver createReceiver(IntentFilter intentFilter) {
        // Adds the action to the caller's filter in place, so the returned receiver must be
        // registered with that same filter to get broadcasts such as the one
        // broadcastSignInLocation sends.
        AutoSignInActionReceiver receiver = new AutoSignInActionReceiver();
        intentFilter.addAction(BroadcastActions.AUTO_SIGN_IN_ACTION_RECEIVER);
        return receiver;
    }

    @Override
    protected String getName() {
        return "garsadex.action.AUTO_SIGN_IN";
    }
}
