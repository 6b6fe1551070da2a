/*
 * Static helpers for schedule time: the current time from ApplicationUtils.getCurrentTime, and the
 * local midnight at the start of that day.
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.ApplicationUtils;

import java.util.Calendar;

/**
 * 排班用的时间：服务器当前时间（本地时间加上与服务器的偏移量），以及当天零点作为排班的参照时间。
 */
public final class PlanWorkTime {

    private PlanWorkTime() {
    }

    /** 服务器当前时间 (ms) */
    public static long getServerTime() {
        return ApplicationUtils.getCurrentTime();
    }

    /** 服务器当前时间所在那天的零点 (ms)，按本机时区 */
    public static long getReferenceTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getServerTime());
        // Clearing these four fields in the device's default time zone turns, for example,
        // 14:35:10.250 into 00:00:00.000 of the same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
