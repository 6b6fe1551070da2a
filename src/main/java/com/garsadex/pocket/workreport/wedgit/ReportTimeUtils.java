/*
 * Computes and formats report period times in the device's default time zone. getPeriodStart
 * truncates a millisecond time to that day's midnight, then moves it back to Monday for weekly
 * reports or to the 1st for monthly ones. The public getters and the day-label and week formatters
 * all build on it. Both the Calendar and every formatter use TimeZone.getDefault(), so a computed
 * period start and the date shown for it fall on the same day.
 */
package com.garsadex.pocket.workreport.wedgit;

import com.garsadex.pocket.workreport.pojo.WrkReport.ReportType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 汇报时间: 日报、周报、月报的时间都是所属周期的开始 (设备时区的当天零点、周一零点、一号零点),
 * 与界面显示日期所用的时区相同.
 */
public class ReportTimeUtils {

    private ReportTimeUtils() {
    }

    public static Calendar getCalendar() {
        // Uses the default zone so midnight is local midnight; the CHINA locale only affects
        // calendar conventions, not the zone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.CHINA);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return calendar;
    }

    /** 当前周期的开始时间 */
    public static long getCurrentReportTime(ReportType type) {
        return getPeriodStart(type, System.currentTimeMillis());
    }

    /** 新建汇报默认的时间: time 所在那一天的开始 */
    public static long getDefaultReportTime(long time) {
        return getPeriodStart(ReportType.DAILY, time);
    }

    private static long getPeriodStart(ReportType type, long time) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        // Zeroing every field below the day gives that day's midnight in the calendar's zone; for
        // DAILY this is the whole result.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (type == ReportType.WEEKLY) {
            // Days back to Monday: Sunday is 6 days after it.
            int back = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -back);
        } else if (type == ReportType.MONTHLY) {
            // The time is already midnight, so setting day 1 yields midnight on the first of the
            // month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Formatting in the same zone as getCalendar keeps the printed date equal to the day
        // getPeriodStart chose.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(time);
    }

    /** 例: 2016年3月8日 */
    public static String formatDay(long time) {
        return format("yyyy年M月d日", time);
    }

    /** 日期列表的标签, 例: 3月8日 星期二; 今天和昨天直接写出 */
    public static String formatDayLabel(long time) {
        // Both values are midnights from getPeriodStart, so comparing them compares calendar days
        // rather than times of day.
        long dayStart = getPeriodStart(ReportType.DAILY, time);
        long today = getCurrentReportTime(ReportType.DAILY);
        if (dayStart == today) {
            return format("M月d日", time) + " 今天";
        } else if (dayStart == today - 86400000L) {
            return format("M月d日", time) + " 昨天";
        }
        return format("M月d日 EEEE", time);
    }

    /** time 所在的一周, 例: 3月7日-3月13日 */
    public static String formatWeek(long time) {
        long start = getPeriodStart(ReportType.WEEKLY, time);
        // The week ends six days after its Monday: a start on 3月7日 prints as 3月7日-3月13日.
        return format("M月d日", start) + "-" + format("M月d日", start + 6 * 86400000L);
    }

    /** 例: 2016年3月 */
    public static String formatMonth(long time) {
        return format("yyyy年M月", time);
    }
}
