/*
 * Turns in-range location broadcasts into one automatic clock-in for the day's first shift.
 * onReceive filters by action, the feature flag and a static in-flight flag, and skips a shift
 * that already has a sign record or clock info. Otherwise it builds a PB_PwClock from the cached
 * day data, that shift and the location. The static handling flag is set before submitting and
 * cleared in the callback, so overlapping broadcasts send no duplicates. A successful result
 * pauses the AUTO_PLAN_WORK service.
 */
package com.garsadex.pocket.appservice.autosignin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.data.PlanWorkData;
import com.garsadex.pocket.planwork.pojo.PwAutoSignData;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.service.PlanWorkAutoSwitch;
import com.garsadex.pocket.planwork.utils.PwClockBuilder;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.protobuf.PB_PwClock;

/**
 * 排班自动打卡: 收到签到范围内的定位点 ("sign_address") 后, 为当天第一个上班班次打卡.
 */
public class AutoPlanWorkActionReceiver extends BroadcastReceiver {

    private static final String TAG = "plan_work_auto";

    /** 打卡请求进行中 */
    public static boolean handling = false;

    private final Callback clockCallback = new Callback() {
        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // Cleared first on both error and success, so the next broadcast may try again.
            handling = false;
            // On error the service is not paused, so a later location can retry.
            if (info.error) {
                AppLogger.info(TAG, "自动打卡失败, 错误码: " + info.errorCode);
                return;
            }
            PwClockInfoVo clock = (PwClockInfoVo) info.data;
            AppLogger.info(TAG, "自动打卡成功" + (clock != null ? ", 结果: " + clock.resultCode : ""));
            // 今天的上班卡已打, 暂停服务
            AppServiceWakeUpHelper.pause(ServiceTarget.AUTO_PLAN_WORK);
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !BroadcastActions.AUTO_PLAN_WORK_ACTION_RECEIVER.equals(intent.getAction())) {
            return;
        }
        if (!PlanWorkData.isEnabled()) {
            AppLogger.info(TAG, "自动打卡已关闭");
            return;
        }
        if (handling) {
            AppLogger.info(TAG, "打卡中...");
            return;
        }
        // Both the location and the cached shift data are required; if either is missing, the call
        // ends before handling is set.
        LocationPointInfo point = intent.getParcelableExtra("sign_address");
        PwAutoSignData data = PlanWorkData.getAutoSignData();
        if (point == null || data == null || data.firstShift == null) {
            return;
        }
        if (data.firstShift.signRecord != null || data.firstShift.clockInfo != null) {
            AppLogger.info(TAG, "已打过卡");
            return;
        }
        // Set before the request, so further broadcasts return early until clockCallback runs.
        handling = true;
        PwPosition position = new PwPosition();
        position.latitude = point.latitude;
        position.longitude = point.longitude;
        position.address = point.address;
        PB_PwClock clock = PwClockBuilder.build(PlanWorkAutoSwitch.getCachedDayData(), data.firstShift, position);
        clock.sf_ver = data.shiftVersion;
        clock.auto_clock = true;
        AppLogger.info(TAG, "开始自动打卡: " + point.latitude + "," + point.longitude);
        PlanWorkAutoSwitch.submitClock(clock, clockCallback);
    }
}
