/*
 * Connects shift-schedule (plan-work) data to the shared auto sign-in flow in
 * AutoSignInServiceBase. refreshAttendance loads the day's PwAutoSignData into planWork. The two
 * anonymous providers from getLastWorkKey and getLastWorkTime read that field to give the
 * scheduler its shift times and the location helper its sign-in address and radius. A location fix
 * is sent out by broadcastSignInLocation with the action that createReceiver adds to the filter,
 * so AutoPlanWorkActionReceiver handles it. Alarm and sync-flag callbacks go to
 * AutoPlanWorkAlarmReceiver and PlanWorkAutoSwitch.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.autosignin.entity.SignAddress;
import com.garsadex.pocket.appservice.autosignin.entity.SignType;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.data.PlanWorkData;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.pojo.PwAutoSignData;
import com.garsadex.pocket.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动写工作服务
 */
public class AutoPlanWorkService extends AutoSignInServiceBase implements LocationHelper2.LocationCallback, AutoSignInScheduler.SignInCallback {

    /** 排班数据 */
    private PwAutoSignData planWork;

    @Override
    protected String getName() {
        return "garsadex.action.AUTO_PLAN_WORK";
    }

    @Override
    protected BroadcastReceiver createReceiver(IntentFilter servicesFilter) {
        // 只接收定位广播
        AutoPlanWorkActionReceiver receiver = new AutoPlanWorkActionReceiver();
        // This is the action broadcastSignInLocation sends, so location fixes reach the receiver
        // only while it is registered.
        servicesFilter.addAction(BroadcastActions.AUTO_PLAN_WORK_ACTION_RECEIVER);
        return receiver;
    }

    @Override
    protected String getTag() {
        return "plan_work_auto";
    }

    @Override
    protected void onSignCancelled() {
        // 重置状态
        AutoPlanWorkActionReceiver.handling = false;
    }

    @Override
    public void broadcastSignInLocation(LocationPointInfo point) {
        // 定位后把定位信息交给广播处理
        Intent intent = new Intent(BroadcastActions.AUTO_PLAN_WORK_ACTION_RECEIVER);
        // The point travels under the "sign_address" extra, and the receiving side must read that
        // same key.
        intent.putExtra("sign_address", point);
        FragmentUtils.sendBroadcast(MoaApplication.getInstance2().getApplicationContext(), intent);
    }

    @Override
    public void refreshAttendance() {
        // 获取排班信息
        try {
            // Any exception leaves planWork null, which makes isStatusSignable return false and
            // getSignAddresses return null.
            planWork = PlanWorkData.getAutoSignData();
        } catch (Exception e) {
            e.printStackTrace();
            planWork = null;
        }
    }

    @Override
    public boolean isAutoSignOff() {
        // 排班未开启时, 自动功能关闭
        return !PlanWorkData.isEnabled();
    }

    @Override
    public void logAttendanceInfo() {
        AppLogger.info(getTag(), "排班信息: " + GsonUtils.toJson(planWork));
    }

    @Override
    public void logAttendanceStatus() {
        AppLogger.info(getTag(), planWork == null ? "排班数据 == null" : "排班数据 != null");
    }

    @Override
    public void setAlarm() {
        // Sets today's alarm.
        AutoPlanWorkAlarmReceiver.setTodayAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    /**
     * The base class calls this with false from onAttach, so tomorrow's repeating alarm is
     * registered there without its time being stored.
     */
    @Override
    public void setAutoSignEnabled(boolean newDay) {
        // 注册明天的重复闹钟, 参数为 true 时存储闹钟时间
        AutoPlanWorkAlarmReceiver.setTomorrowRepeatingAlarm(MoaApplication.getInstance2().getApplicationContext(), newDay);
    }

    /**
     * Calling this registers the anti-freeze alarm in AutoPlanWorkAlarmReceiver.
     */
    @Override
    public void cancelAlarm() {
        // 注册防假死闹钟
        AutoPlanWorkAlarmReceiver.registerAntiFreezeAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    /**
     * Cancels the anti-freeze alarm and returns the cancel helper's result, so true means the
     * cancel went through, not that an alarm is set.
     */
    @Override
    public boolean isAlarmSet() {
        // 取消防假死闹钟
        return AutoPlanWorkAlarmReceiver.cancelAntiFreezeAlarm(MoaApplication.getInstance2().getApplicationContext());
    }

    /**
     * Reads the flag that reloadDatabase clears and loadLocalData sets.
     */
    @Override
    public boolean isSyncedToday() {
        // 判断排班数据是否已同步
        return PlanWorkAutoSwitch.isSynced();
    }

    @Override
    public void reloadDatabase() {
        // 标记为未同步
        PlanWorkAutoSwitch.setSynced(false);
    }

    @Override
    protected ServiceTarget getServiceType() {
        return ServiceTarget.AUTO_PLAN_WORK;
    }

    @Override
    public void loadLocalData() {
        // 标记为已同步
        PlanWorkAutoSwitch.setSynced(true);
    }

    @Override
    public void onWifiNetwork() {
        // A Wi-Fi connection restarts the whole sign-in flow, and that includes the
        // onSignCancelled reset of the receiver's handling flag.
        startSigning();
    }

    @Override
    protected AutoSignInScheduler.SignInState getLastWorkKey() {
        return new AutoSignInScheduler.SignInState() {

            @Override
            public boolean isAttendEnabled() {
                return true;
            }

            @Override
            public boolean isStatusSignable() {
                // Signing is possible only when today's first shift exists and has no sign record
                // yet.
                return planWork != null && planWork.firstShift != null && planWork.firstShift.signRecord == null;
            }

            @Override
            public long getStartTime() {
                // The getters below read planWork.firstShift without null checks, so they need
                // planWork and firstShift to be non-null, which is the condition isStatusSignable
                // tests.
                return planWork.firstShift.startTime;
            }

            @Override
            public long getCurrentTime() {
                return PlanWorkTime.getServerTime();
            }

            @Override
            public long getServerTimeOffset() {
                return ApplicationUtils.getServerTimeOffset();
            }

            @Override
            public SignType getSignType() {
                return SignType.ADDRESS;
            }

            // In this state the late time is the shift's endTime, while getDeadline and the
            // location provider's getLateTime both use firstShift.time.
            @Override
            public long getLateTime() {
                return planWork.firstShift.endTime;
            }

            @Override
            public long getDeadline() {
                return planWork.firstShift.time;
            }

            @Override
            public boolean isLocationValid() {
                // Location is always reported as valid, so the address check depends only on the
                // radius and the addresses from the location provider.
                return true;
            }

        };
    }

    @Override
    protected LocationHelper2.LocationProvider getLastWorkTime() {
        return new LocationHelper2.LocationProvider() {

            @Override
            public long getCurrentTime() {
                return PlanWorkTime.getServerTime();
            }

            @Override
            public double getRadius() {
                // Needs planWork and pwDayInfo to be non-null, because range is read directly.
                return planWork.pwDayInfo.range;
            }

            @Override
            public GarsadexLocationClient createClient(Context context) {
                return GarsadexLocationClient.create(context, 3);
            }

            @Override
            public long getLateTime() {
                return planWork.firstShift.time;
            }

            @Override
            public List<SignAddress> getSignAddresses() {
                // Null means there is no address: a null planWork returns null without logging,
                // and a missing pwDayInfo or location is logged first. Otherwise the list holds
                // exactly one address built from the day's location.
                List<SignAddress> ret = null;
                if (planWork != null) {
                    if (planWork.pwDayInfo != null && planWork.pwDayInfo.location != null) {
                        ret = new ArrayList<SignAddress>();
                        ret.add(new SignAddress(planWork.pwDayInfo.location.address, planWork.pwDayInfo.location.latitude, planWork.pwDayInfo.location.longitude));
                    } else {
                        AppLogger.info(getTag(), "getPositionList 地址位置异常");
                    }
                }
                return ret;
            }

            @Override
            public void registerListener(GarsadexLocationClient locationClient, GarsadexLocationClient.LocationListener callback) {
                locationClient.setLocationListener(callback);
            }

            @Override
            public void unregisterListener(GarsadexLocationClient locationClient) {
                // Clearing the listener stops fixes from this client reaching the callback.
                locationClient.setLocationListener(null);
            }

        };
    }
}
