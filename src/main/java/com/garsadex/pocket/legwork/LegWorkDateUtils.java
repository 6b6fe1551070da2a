/*
 * Both methods clear the time fields in the device's default time zone and record that instant as
 * the start. They then step forward by one calendar unit and subtract 1ms to get an inclusive end.
 */
package com.garsadex.pocket.legwork;

import java.util.Calendar;

/**
 * 外勤统计和列表的时间段（毫秒）：[开始, 结束]
 */
public class LegWorkDateUtils {

    /** millis 所在那一天的 0 点到 23:59:59.999 */
    public static long[] getDayRange(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        // Adding one calendar day, rather than 86,400,000ms, keeps the end correct on days that
        // are 23 or 25 hours long because of daylight saving.
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, c.getTimeInMillis() - 1};
    }

    /** millis 所在那个月的第一天 0 点到最后一天 23:59:59.999 */
    public static long[] getMonthRange(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long start = c.getTimeInMillis();
        // The calendar supplies the month length of 28 to 31 days. A date in December rolls over
        // into January of the next year.
        c.add(Calendar.MONTH, 1);
        return new long[]{start, c.getTimeInMillis() - 1};
    }
}
