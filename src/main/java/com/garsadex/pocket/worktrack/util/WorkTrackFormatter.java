/*
 * Turns work-track settings into display text. Times of day are milliseconds counted from
 * midnight. The private periods helper pairs start and stop points by index. formatTimePoints,
 * formatStart, formatStop and isSameTimePoints all build on that pairing, so they agree on which
 * points count.
 */
package com.garsadex.pocket.worktrack.util;

import android.content.Context;

import com.garsadex.pocket.worktrack.pojo.WtSelfDefineAddTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 外勤轨迹的文字格式：星期、时刻（当天零点起的毫秒数）、时段、频率。
 */
public class WorkTrackFormatter {
    private static final String[] WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final String SEPARATOR = "、";

    /** 星期列表（0 为周日），按周一到周日排列 */
    public static String formatDays(List<Integer> days) {
        if (days == null || days.isEmpty()) {
            return "";
        }
        List<Integer> sorted = new ArrayList<Integer>(days);
        Collections.sort(sorted, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // (x + 6) % 7 sends Monday 1 to 0 through Saturday 6 to 5, and Sunday 0 to 6, so
                // Sunday sorts last. For example, [0, 3, 1] sorts to [1, 3, 0] and prints
                // 周一、周三、周日.
                return ((a + 6) % 7) - ((b + 6) % 7);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (Integer d : sorted) {
            // Values outside 0..7 are dropped without a separator, so [1, 9] prints just 周一.
            if (d == null || d < 0 || d > 7) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            // d % 7 makes both 0 and 7 print as Sunday.
            sb.append(WEEK_NAMES[d % 7]);
        }
        return sb.toString();
    }

    /** 当天零点起的毫秒数 -> HH:mm */
    public static String formatClock(long msOfDay) {
        // Integer division drops seconds and milliseconds. The hour is taken mod 24, so 86400000
        // prints as 00:00. For example, 34200000 ms is 570 minutes, which prints as 09:30.
        long minutes = msOfDay / 60000;
        return String.format(Locale.US, "%02d:%02d", (minutes / 60) % 24, minutes % 60);
    }

    /** 按 index 配对的时段，如 “09:00-12:00，13:00-18:00” */
    public static String formatTimePoints(List<WtTimePoint> points) {
        if (points == null || points.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (long[] p : periods(points)) {
            if (sb.length() > 0) {
                sb.append("，");
            }
            sb.append(formatClock(p[0])).append("-").append(formatClock(p[1]));
        }
        return sb.toString();
    }

    /** 第一个时段的开始时刻 */
    public static String formatStart(List<WtTimePoint> points) {
        List<long[]> list = periods(points);
        // An empty list, a null list, or starts that have no matching stop all give an empty
        // string.
        return list.isEmpty() ? "" : formatClock(list.get(0)[0]);
    }

    /** 最后一个时段的结束时刻 */
    public static String formatStop(List<WtTimePoint> points) {
        List<long[]> list = periods(points);
        return list.isEmpty() ? "" : formatClock(list.get(list.size() - 1)[1]);
    }

    /**
     * Compares the formatted period text, so list order and unpaired points make no difference.
     * Two null or empty lists count as equal.
     */
    public static boolean isSameTimePoints(List<WtTimePoint> a, List<WtTimePoint> b) {
        return formatTimePoints(a).equals(formatTimePoints(b));
    }

    /** 时段类型：0 一天一段，1 一天两段 */
    public static String formatTimeType(int type) {
        // Any value other than 1, including 0 and unknown codes, gives 一天一段.
        return type == 1 ? "一天两段" : "一天一段";
    }

    /** 自定义日期类型：1 排除日期，2 增加日期，3 两者都有 */
    public static String formatSelfType(int type) {
        switch (type) {
            case 1:
                return "排除日期";
            case 2:
                return "增加日期";
            case 3:
                return "排除及增加日期";
            default:
                return "";
        }
    }

    public static String formatAddTime(WtSelfDefineAddTime addTime) {
        if (addTime == null) {
            return "";
        }
        // date is an epoch timestamp, formatted in the device's default time zone. For example, a
        // date and 09:00-18:00 print as yyyy-MM-dd 09:00-18:00.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(addTime.date)) + " "
                + formatTimePoints(addTime.timePoints);
    }

    /** 上报频率（分钟） */
    public static String formatFrequency(Context context, int minutes) {
        // Only positive whole hours switch units. 120 prints as 2小时, 90 as 90分钟 and 0 as 0分钟.
        if (minutes >= 60 && minutes % 60 == 0) {
            return (minutes / 60) + "小时";
        }
        return minutes + "分钟";
    }

    /**
     * Returns {startTime, stopTime} pairs, ordered by start index. Each start point (type 0) takes
     * the first stop point (type 1) in the original list with the same index. A start with no such
     * stop is left out, and a null list gives an empty list.
     */
    private static List<long[]> periods(List<WtTimePoint> points) {
        List<long[]> list = new ArrayList<long[]>();
        if (points == null) {
            return list;
        }
        List<WtTimePoint> starts = new ArrayList<WtTimePoint>();
        for (WtTimePoint p : points) {
            if (p != null && p.type == 0) {
                starts.add(p);
            }
        }
        Collections.sort(starts, new Comparator<WtTimePoint>() {
            @Override
            public int compare(WtTimePoint a, WtTimePoint b) {
                return a.index - b.index;
            }
        });
        for (WtTimePoint start : starts) {
            for (WtTimePoint stop : points) {
                if (stop != null && stop.type == 1 && stop.index == start.index) {
                    list.add(new long[]{start.time, stop.time});
                    break;
                }
            }
        }
        return list;
    }
}
