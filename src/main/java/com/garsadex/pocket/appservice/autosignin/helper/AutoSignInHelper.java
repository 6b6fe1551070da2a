/*
 * Records and checks heartbeat timestamps for two service targets in the app's key-value store, so
 * that a stale timestamp can be read as a stopped worker. saveLastWorkTime writes the time and
 * isSignInTimedOut compares it with the clock. Both map each target to the same key, so the two
 * switches must stay in step.
 */
package com.garsadex.pocket.appservice.autosignin.helper;

import android.text.TextUtils;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.log.AppLogger;

import java.util.Date;

public class AutoSignInHelper {

    /**
     * 保存工作的最后时间
     */
    public static void saveLastWorkTime(ServiceTarget target, long time) {
        String key = null;
        String tag = "";
        switch (target) {
            case AUTO_SIGN_IN:
                key = "lasted_auto_sign_in_work_time";
                tag = "auto_sign_in";
                break;
            case AUTO_PLAN_WORK:
                key = "pw_lasted_auto_sign_in_work_time";
                tag = "plan_work_auto";
                break;

        }
        // Targets other than AUTO_SIGN_IN and AUTO_PLAN_WORK leave key null, so nothing is stored
        // or logged for them.
        if (!TextUtils.isEmpty(key)) {
            MoaApplication.getInstance2().getKvStore().putLong(key, time);
            AppLogger.info(tag, "自动签到服务最后一次工作时间是: " + (new Date(time)).toLocaleString());
        }
    }

    /**
     * 最后一次工作时间与当前时间差距一定时间之后就算挂掉了。
     */
    public static boolean isSignInTimedOut(ServiceTarget target) {

        String key = null;
        String tag = "";
        boolean timeOut = false;
        switch (target) {
            case AUTO_SIGN_IN:
                key = "lasted_auto_sign_in_work_time";
                tag = "auto_sign_in";
                break;
            case AUTO_PLAN_WORK:
                key = "pw_lasted_auto_sign_in_work_time";
                tag = "plan_work_auto";
                break;

        }
        // Unmapped targets are reported as not timed out.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        long poolTime = MoaApplication.getInstance2().getKvStore().getLong(key);
        // More than 180000 ms (three minutes) since the stored time counts as timed out. For
        // example, a stored value of 1,000,000 and a current time of 1,200,000 give a gap of
        // 200,000, so the result is true.
        if( (System.currentTimeMillis() - poolTime) > 180000L ) {
            timeOut = true;
        }
        if (timeOut) {
            AppLogger.info(tag, "自动签到服务挂掉了!!!");
        }
        return timeOut;
    }

    public static boolean isWorkTimeReached(long time) {
        // The comparison is inclusive against ApplicationUtils.getCurrentTime(), so exactly
        // reaching the given time already counts.
        return ApplicationUtils.getCurrentTime() >= time;
    }

}
