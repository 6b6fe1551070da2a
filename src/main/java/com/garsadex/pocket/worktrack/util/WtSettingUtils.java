/*
 * Decides whether the device time now falls inside any reporting period of an ordinary employee's
 * setting. It gets today's time points from the setting's time, turns the current clock into
 * milliseconds since midnight, and checks each start and stop pair with the same index.
 */
package com.garsadex.pocket.worktrack.util;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;

import java.util.Calendar;
import java.util.List;

/**
 * 普通员工设置的判断。
 */
public class WtSettingUtils {

    /** 当前时刻是否在设置的定位时间之内（今天需上报，且在某个上报时段中） */
    public static boolean isInnerSetting(WtSettingOrdinary setting) {
        if (setting == null || setting.time == null) {
            return false;
        }
        long now = ApplicationUtils.getCurrentTime();
        List<WtTimePoint> points = setting.time.getTimePointsOf(now);
        // A null list from getTimePointsOf is taken as no reporting today.
        if (points == null) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        // Local time since midnight, with milliseconds dropped. For example, 13:05:30 gives
        // (13*60+5)*60+30 = 47130 s, which is 47130000 ms.
        long msOfDay = ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 1000;
        for (WtTimePoint start : points) {
            if (start == null || start.type != 0) {
                continue;
            }
            for (WtTimePoint stop : points) {
                // Both ends are inclusive, so the exact stop moment still counts. Any stop with
                // the matching index is accepted, not only the first.
                if (stop != null && stop.type == 1 && stop.index == start.index
                        && msOfDay >= start.time && msOfDay <= stop.time) {
                    return true;
                }
            }
        }
        return false;
    }
}
