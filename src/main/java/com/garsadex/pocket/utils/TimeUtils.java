/*
 * Formats and parses epoch-millisecond times with SimpleDateFormat, reads Calendars in the device
 * default zone, and computes day, week, month and quarter boundaries. Most labels funnel through
 * formatTime with a pattern, which builds a new formatter on each call. Relative labels (today,
 * tomorrow, yesterday, this year) are judged against System.currentTimeMillis at call time, so the
 * same time gives different text as the clock moves. Boundaries come from getDayStart,
 * getWeekStart and getMonthStart, which zero the time fields of a default-zone Calendar. The
 * ranges are half-open: the end is the next start.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers: formatting with the app's patterns, parsing, calendars and day ranges.
 * Times are epoch milliseconds shown in the device time zone unless a zone is given.
 */
public class TimeUtils {

    public static final long SECOND = 1000L;
    public static final long MINUTE = 60 * SECOND;
    public static final long HOUR = 60 * MINUTE;
    /**
     * A fixed 86 400 000 ms. getMonthRange and getQuarterRange step with Calendar.add instead of
     * adding multiples of it.
     */
    public static final long DAY = 24 * HOUR;

    /**
     * Every alias below that is initialized from DATE_FORMAT follows it, so changing this pattern
     * changes all of them.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_PATTERN = DATE_FORMAT;
    public static final String ONLY_DATE_FORMAT = DATE_FORMAT;
    public static final String DEFAULT_FORMAT = DATE_FORMAT;
    public static final String PATTERN_DATE = DATE_FORMAT;
    public static final String PATTERN_BIRTHDAY = DATE_FORMAT;
    public static final String PATTERN_BP_TIME = DATE_FORMAT;
    public static final String PATTERN_ORDER_TIME = DATE_FORMAT;
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String DEFAULT_PATTERN = DATE_TIME_PATTERN;
    public static final String PATTERN_DATE_TIME = DATE_TIME_PATTERN;
    public static final String FOLLOW_TIME_FORMAT = DATE_TIME_PATTERN;
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String FULL_DATE_FORMAT = DATE_TIME_FORMAT;
    public static final String FULL_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String FILE_NAME_FORMAT = "yyyyMMddHHmmss";
    public static final String FILE_NAME_PATTERN = "yyyy-MM-dd_HH-mm-ss";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String HM_FORMAT = TIME_FORMAT;
    public static final String PATTERN_MONTH_DAY = "MM-dd";
    public static final String PATTERN_MONTH_DAY_SHORT = "M-d";
    public static final String PATTERN_MONTH_DAY_CN = "MM月dd日";
    public static final String PATTERN_MONTH_DAY_SHORT_CN = "M月d日";
    /** Birthday labels a customer can be searched by. */
    public static final String FIRST_DATE_PATTERN = PATTERN_MONTH_DAY;
    public static final String SECOND_DATE_PATTERN = PATTERN_MONTH_DAY_SHORT;
    public static final String THIRD_DATE_PATTERN = PATTERN_MONTH_DAY_CN;
    public static final String FOURTH_DATE_PATTERN = PATTERN_MONTH_DAY_SHORT_CN;

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1. Calendar.SUNDAY is 1 and SATURDAY is 7, so Sunday comes
     * first and indexes 0 to 6 cover every day.
     */
    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final String[] SHORT_WEEK_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /** A day of the calendar (month 0-based, as in Calendar), compared by date only. */
    public static class DateTriple {
        public final int year;
        public final int month;
        public final int day;

        public DateTriple(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Orders by year, then month, then day. The class does not implement Comparable, so
         * sorting needs an explicit comparator.
         */
        public int compareTo(DateTriple other) {
            if (year != other.year) return year < other.year ? -1 : 1;
            if (month != other.month) return month < other.month ? -1 : 1;
            return day == other.day ? 0 : (day < other.day ? -1 : 1);
        }

        public boolean isAfter(DateTriple other) {
            return compareTo(other) > 0;
        }

        public boolean isBefore(DateTriple other) {
            return compareTo(other) < 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof DateTriple && compareTo((DateTriple) o) == 0;
        }

        @Override
        public int hashCode() {
            // Equal triples have equal fields, so this agrees with equals. Example: (2024, 2, 5)
            // gives (2024*12+2)*31+5 = 752995.
            return (year * 12 + month) * 31 + day;
        }
    }

    /** A span split into days, hours, minutes and seconds. */
    public static class TimeSpan {
        public int days;
        public int hours;
        public int minutes;
        public int seconds;

        /**
         * Negative totals are clamped to zero. Example: 90061 s gives 1 day (86400 s), and the
         * remainder 3661 s splits into 1 hour, 1 minute and 1 second.
         */
        public TimeSpan(long totalSeconds) {
            long s = Math.max(0, totalSeconds);
            days = (int) (s / 86400);
            hours = (int) (s % 86400 / 3600);
            minutes = (int) (s % 3600 / 60);
            seconds = (int) (s % 60);
        }
    }

    /** Counts a started minute as a whole one, carrying into hours and days. */
    public void adjust(TimeSpan span) {
        // Example: 0 d 23 h 59 m 30 s. The seconds are dropped, minutes reach 60 and carry into
        // hours, and hours reach 24 and carry, giving 1 d 0 h 0 m. One carry per field is enough
        // when the fields start in range, as the constructor leaves them.
        if (span.seconds > 0) {
            span.seconds = 0;
            span.minutes++;
        }
        if (span.minutes >= 60) {
            span.minutes -= 60;
            span.hours++;
        }
        if (span.hours >= 24) {
            span.hours -= 24;
            span.days++;
        }
    }

    /** Span between two times given in seconds. */
    public TimeSpan getTimeSpan(long startSec, long endSec) {
        // Both arguments are seconds, not milliseconds. An end before the start yields all zeros
        // through the constructor's clamp.
        return new TimeSpan(endSec - startSec);
    }

    // ---- zones and locales

    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    public static TimeZone getShanghaiZone() {
        return TimeZone.getTimeZone("Asia/Shanghai");
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    // ---- formatting

    private static SimpleDateFormat formatter(String pattern, TimeZone zone, Locale locale) {
        // SimpleDateFormat is mutable and unsynchronized, so a new one per call means no instance
        // is shared between callers. A null zone or locale falls back to the device default.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
        sdf.setTimeZone(zone == null ? TimeZone.getDefault() : zone);
        return sdf;
    }

    public static String format(Date date, String pattern) {
        // A null date gives an empty string instead of an exception.
        return date == null ? "" : formatTime(date.getTime(), pattern);
    }

    public static String format(Calendar cal, String pattern) {
        // Uses the calendar's own zone, so a Calendar set to another zone prints its wall-clock
        // time there.
        return formatter(pattern, cal.getTimeZone(), null).format(cal.getTime());
    }

    public static String formatTime(long time) {
        return formatTime(time, DATE_TIME_PATTERN);
    }

    public static String formatTime(long time, String pattern) {
        return formatter(pattern, null, null).format(new Date(time));
    }

    public static String formatTime(long time, String pattern, TimeZone zone) {
        return formatter(pattern, zone, null).format(new Date(time));
    }

    public static String formatTime(long time, String pattern, Locale locale) {
        return formatter(pattern, null, locale).format(new Date(time));
    }

    /** Date part and time part patterns joined by a space. */
    public static String formatTime(long time, String datePattern, String timePattern) {
        // Example: "yyyy-MM-dd" and "HH:mm" become one "yyyy-MM-dd HH:mm" pattern. A null
        // timePattern formats the date part alone.
        return timePattern == null ? formatTime(time, datePattern) : formatTime(time, datePattern + " " + timePattern);
    }

    /** Title of a work report: the day, the week range or the month it covers. */
    public static String formatReportDate(long time, com.garsadex.pocket.workreport.pojo.WrkReport.ReportType type) {
        if (type == null) return formatDateFull(time);
        // Matches on the enum constant's name. Any constant other than the two named here, like a
        // null type, gets the full date with the weekday.
        switch (type.name()) {
            case "WEEKLY":
                return formatWeekReportRange(time);
            case "MONTHLY":
                return formatMonth(time);
            default:
                return formatDateFull(time);
        }
    }

    /** "Last updated" style label: time of day for today, else the date (with the time when asked). */
    public static String formatTime(long time, boolean withTime) {
        // Same day means the same calendar date in the device zone, not within 24 hours of now.
        if (isSameDay(time, System.currentTimeMillis())) {
            return "今天 " + formatTime(time, TIME_FORMAT);
        }
        return formatTime(time, withTime ? DATE_TIME_PATTERN : DATE_FORMAT);
    }

    /** Pattern for this year (relative to now) or the full pattern for other years. */
    public static String formatTime(long time, String yearPattern, String fullPattern, TimeZone zone, long now) {
        // The year is checked in the same zone the time is printed in, so a time near New Year is
        // judged in that zone.
        return formatTime(time, isSameYear(time, now, zone) ? yearPattern : fullPattern, zone);
    }

    public static String formatTimeByYear(long time, String yearPattern, String fullPattern, Locale locale, long now) {
        // The locale affects only names in the output. The year check uses the device zone.
        return formatTime(time, isSameYear(time, now, null) ? yearPattern : fullPattern, locale);
    }

    public static String formatDate(long time) {
        return formatTime(time, DATE_FORMAT);
    }

    public static String formatDate(Date date) {
        return format(date, DATE_FORMAT);
    }

    /** Date, without the year when it lies in this year unless the full date is asked. */
    public static String formatDate(long time, boolean full) {
        // Example: with full false, a time in the current year prints as "MM-dd" and one from
        // another year as "yyyy-MM-dd".
        return formatTime(time, full || !isThisYear(time) ? DATE_FORMAT : PATTERN_MONTH_DAY);
    }

    public static String formatDateFull(long time) {
        return formatTime(time, "yyyy年M月d日") + " " + formatWeek(time);
    }

    public static String formatDateWithWeekday(long time) {
        return formatTime(time, DATE_FORMAT) + " " + formatWeek(time);
    }

    /** Date of a day, or the month when byMonth. */
    public static String formatDateText(long time, boolean byMonth) {
        return formatTime(time, byMonth ? "yyyy年M月" : "yyyy年M月d日");
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    public static String formatDateTime(long time, String pattern, String zoneId) {
        // A null zoneId uses the device zone. TimeZone.getTimeZone returns GMT for an id it does
        // not recognize.
        return formatTime(time, pattern, zoneId == null ? null : TimeZone.getTimeZone(zoneId));
    }

    public static String formatDateTime(long time, boolean withSeconds) {
        return formatTime(time, withSeconds ? DATE_TIME_FORMAT : DATE_TIME_PATTERN);
    }

    /** Time of day for today, otherwise month-day (with year for other years). */
    public static String formatShortTime(long time) {
        if (isSameDay(time, System.currentTimeMillis())) return formatTime(time, TIME_FORMAT);
        // Not today: the time is kept and the year is dropped when the time lies in the current
        // year.
        return formatTime(time, isThisYear(time) ? "MM-dd HH:mm" : DATE_TIME_PATTERN);
    }

    public static String formatTimeOfDay(long time) {
        return formatTime(time, TIME_FORMAT);
    }

    public static String formatDay(Calendar cal) {
        return format(cal, DATE_FORMAT);
    }

    public static String formatDayDate(long time) {
        return formatTime(time, "M月d日") + " " + formatWeek(time);
    }

    public static String formatDayTitle(long time) {
        return formatTime(time, isThisYear(time) ? "M月d日" : "yyyy年M月d日");
    }

    public static String formatWeekTitle(long time) {
        long start = getWeekStart(time);
        // start is Monday at midnight and start + 6 * DAY is the Sunday of the same week.
        return formatTime(start, "M月d日") + "-" + formatTime(start + 6 * DAY, "M月d日");
    }

    public static String formatMonth(long time) {
        return formatTime(time, "yyyy年M月");
    }

    /** Name of the weekday, e.g. 星期一. */
    public static String formatWeek(long time) {
        return WEEK_NAMES[toCalendar(time).get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String formatWeekStart(long time) {
        return formatTime(getWeekStart(time), "M月d日") + "-";
    }

    public static String getWeekDay(long time) {
        return SHORT_WEEK_NAMES[toCalendar(time).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Week of the month, e.g. "第2周". */
    public static String formatWeekOfMonthDefault(long time) {
        // WEEK_OF_MONTH depends on the default Calendar's first day of week and minimal days in
        // the first week, which follow the locale.
        return "第" + toCalendar(time).get(Calendar.WEEK_OF_MONTH) + "周";
    }

    public static String formatWeekReportRange(long time) {
        long start = getWeekStart(time);
        return formatTime(start, DATE_FORMAT) + " ~ " + formatTime(start + 6 * DAY, DATE_FORMAT);
    }

    /** Period label: 0 day, 1 week, 2 month, 3 quarter, other year. */
    public static String formatPeriod(long time, int type) {
        switch (type) {
            case 0:
                return formatTime(time, "yyyy年M月d日");
            case 1:
                return formatWeekTitle(time);
            case 2:
                return formatTime(time, "yyyy年M月");
            case 3:
                // MONTH is 0-based. Example: August is 7, and 7 / 3 + 1 = 3, the third quarter.
                return formatTime(time, "yyyy年") + "第" + (toCalendar(time).get(Calendar.MONTH) / 3 + 1) + "季度";
            default:
                return formatTime(time, "yyyy年");
        }
    }

    /** Today/yesterday label with the time, else the date. */
    public static String formatRelativeDayLabel(long time, boolean shortDate) {
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) return formatTime(time, TIME_FORMAT);
        if (isSameDay(time, now - DAY)) return "昨天 " + formatTime(time, TIME_FORMAT);
        return formatTime(time, shortDate && isThisYear(time) ? "MM-dd HH:mm" : DATE_TIME_PATTERN);
    }

    public static String formatRelative(long time, long now) {
        long diff = now - time;
        // A future time (negative diff) skips both minute cases and goes on to the day checks.
        if (diff >= 0 && diff < MINUTE) return "刚刚";
        // Integer division rounds down. Example: a diff of 125 000 ms gives 2 minutes.
        if (diff >= 0 && diff < HOUR) return diff / MINUTE + "分钟前";
        if (isSameDay(time, now)) return formatTime(time, TIME_FORMAT);
        if (isSameDay(time, now - DAY)) return "昨天 " + formatTime(time, TIME_FORMAT);
        return formatTime(time, isSameYear(time, now, null) ? "MM-dd HH:mm" : DATE_TIME_PATTERN);
    }

    public static String formatFriendlyTime(long time) {
        return formatRelative(time, System.currentTimeMillis());
    }

    public static String formatTipsTime(long time) {
        return formatRelativeDayLabel(time, true);
    }

    public static String formatReadableTime(Resources res, long time) {
        return formatTime(time, DATE_TIME_FORMAT);
    }

    /** Duration in milliseconds as "x小时y分钟". */
    public static String formatDuration(long millis) {
        // Whole minutes only; seconds are dropped and negatives count as 0. Example: 5 400 000 ms
        // is 90 minutes, that is 1 hour and 30 minutes. With no hours only minutes are printed,
        // and with no leftover minutes only hours.
        long minutes = Math.max(0, millis) / MINUTE;
        long hours = minutes / 60;
        minutes %= 60;
        if (hours == 0) return minutes + "分钟";
        return minutes == 0 ? hours + "小时" : hours + "小时" + minutes + "分钟";
    }

    public static String formatDuration(Context context, long millis) {
        return formatDuration(millis);
    }

    public static String formatInterval(long millis) {
        // Only exact positive multiples of a day print as days. Example: 2 * DAY prints 2 with the
        // day unit. Zero and everything else fall back to formatDuration.
        if (millis > 0 && millis % DAY == 0) return millis / DAY + "天";
        return formatDuration(millis);
    }

    /** Hours given in milliseconds as "x.y" (whole hours without ".0"); callers append the unit. */
    public static String formatHours(long millis) {
        // 360 000 ms is a tenth of an hour, rounded to the nearest tenth. Example: 5 400 000 ms
        // gives 15 tenths, printed "1.5"; 7 200 000 ms gives 20 tenths, printed "2".
        long tenths = Math.round(millis / 360000.0);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }

    /** Appends "yyyy-MM-dd HH:mm" (no year in this year). */
    public static void appendTime(long time, StringBuilder sb) {
        sb.append(formatTime(time, isThisYear(time) ? "MM-dd HH:mm" : DATE_TIME_PATTERN));
    }

    public static void appendLastTime(long time, StringBuilder sb) {
        // Empties sb first, unlike appendTime, which adds to what is already there.
        sb.setLength(0);
        appendTime(time, sb);
    }

    /**
     * Writes the schedule time into sb: "今天 HH:mm", "明天 HH:mm" or the date. Returns 1 for
     * today, 2 for tomorrow, 0 otherwise.
     */
    public static int appendScheduleTime(long time, StringBuilder sb, boolean showDate) {
        // sb is emptied so its text and the returned code describe the same single time.
        sb.setLength(0);
        long now = System.currentTimeMillis();
        if (isSameDay(time, now)) {
            sb.append("今天 ").append(formatTime(time, TIME_FORMAT));
            return 1;
        }
        // Tomorrow is the calendar date that holds the moment 24 hours from now.
        if (isSameDay(time, now + DAY)) {
            sb.append("明天 ").append(formatTime(time, TIME_FORMAT));
            return 2;
        }
        if (showDate) {
            appendTime(time, sb);
        } else {
            // Without showDate, a time beyond tomorrow shows only the weekday name and the time of
            // day.
            sb.append(formatWeek(time)).append(' ').append(formatTime(time, TIME_FORMAT));
        }
        return 0;
    }

    public static int formatScheduleTime(long time, StringBuilder sb) {
        return appendScheduleTime(time, sb, true);
    }

    public static String getToday() {
        return formatTime(System.currentTimeMillis(), DATE_FORMAT);
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    // ---- parsing

    public static long parse(String text, String pattern) {
        // Null and unreadable text both give 0, the same value as the epoch itself, so a caller
        // cannot tell them apart. Parsing uses the device zone.
        if (text == null) return 0;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static long parseTime(String text, String pattern) throws ParseException {
        // Unlike parse, null and unreadable text throw instead of returning 0.
        if (text == null) throw new ParseException("null", 0);
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
    }

    /** "HH:mm" to milliseconds since midnight. */
    public static long parseTime(String text) {
        // Unreadable text gives -1 minutes, so the result is -60 000 ms.
        return toComparableTime(text) * MINUTE;
    }

    public static long parse(String text, String pattern, TimeZone zone) throws ParseException {
        // Null text returns 0 rather than throwing. Other unreadable text throws.
        if (text == null) return 0;
        return formatter(pattern, zone, null).parse(text).getTime();
    }

    /** "yyyy-MM-dd HH:mm:ss" to millis. */
    public static long getTimeMillis(String text) {
        return parse(text, DATE_TIME_FORMAT);
    }

    public static long parseDate(String text) throws ParseException {
        return parseTime(text, DATE_FORMAT);
    }

    public static long parseDay(String text) {
        return parse(text, DATE_FORMAT);
    }

    public static long parseDateTime(String text) throws ParseException {
        return parseTime(text, DATE_TIME_FORMAT);
    }

    public static long parseToMillis(String text) throws ParseException {
        // The full pattern is tried first. DateFormat.parse can stop before the end of the text,
        // so a date-only try first would accept "2024-03-05 10:00:00" and drop its time. Example:
        // "2024-03-05" fails the full pattern, then parses as that day's midnight.
        long t = parse(text, DATE_TIME_FORMAT);
        if (t == 0) {
            t = parse(text, DATE_FORMAT);
        }
        if (t == 0) {
            throw new ParseException(text, 0);
        }
        return t;
    }

    /** "HH:mm" to minutes of the day; -1 when unreadable. */
    public static int toComparableTime(String hm) {
        if (hm == null) return -1;
        // Example: "9:05" gives 9*60+5 = 545, and "12" alone gives 720. Anything after a second
        // colon is ignored, and non-numeric parts give -1.
        String[] parts = hm.trim().split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int compareTime(String hm1, String hm2) {
        int a = toComparableTime(hm1), b = toComparableTime(hm2);
        // Unreadable values count as -1, so they order before every valid time.
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static long compareTime(long t1, long t2) {
        // Only the sign matters; the raw difference is returned, not -1, 0 or 1.
        return t1 - t2;
    }

    /** Compares the days of two times: negative, 0 or positive. */
    public static int compareDays(long t1, long t2) {
        // Comparing day starts ignores the time of day, so 08:00 and 23:00 of one date give 0.
        long d1 = getDayStart(t1), d2 = getDayStart(t2);
        return d1 < d2 ? -1 : (d1 == d2 ? 0 : 1);
    }

    // ---- calendars

    public static Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }

    public static Calendar toCalendar(long time) {
        Calendar c = getCalendar();
        c.setTimeInMillis(time);
        return c;
    }

    public static void clearFields(Calendar cal, int[] fields) {
        for (int f : fields) {
            // Hour fields are set to 0 directly. Other fields take their lowest legal value, for
            // example 1 for DAY_OF_MONTH.
            cal.set(f, f == Calendar.HOUR_OF_DAY || f == Calendar.HOUR ? 0 : cal.getActualMinimum(f));
        }
    }

    public static void clearTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void normalizeCalendar(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static int getDayOfWeek(Calendar cal) {
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /** Whole days from c2 to c1 (c1 - c2). */
    public static long daysBetween(Calendar c1, Calendar c2) {
        // Clones, so the caller's calendars keep their time fields.
        Calendar a = (Calendar) c1.clone(), b = (Calendar) c2.clone();
        clearTime(a);
        clearTime(b);
        // Adding the zone and DST offsets turns each midnight into its local wall-clock value. A
        // 23- or 25-hour day then still rounds to a whole day: for example, 23 h / 24 h = 0.958
        // rounds to 1.
        long offA = a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET);
        long offB = b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET);
        return Math.round((offA - offB) / (double) DAY);
    }

    public static boolean areSameDay(Calendar c1, Calendar c2) {
        // Each calendar is read in its own zone, so calendars in different zones are compared by
        // their local dates.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(long t1, long t2) {
        return areSameDay(toCalendar(t1), toCalendar(t2));
    }

    private static boolean isSameYear(long t1, long t2, TimeZone zone) {
        Calendar a = Calendar.getInstance(zone == null ? TimeZone.getDefault() : zone);
        // b takes a's zone, so both years are read in the same zone.
        Calendar b = Calendar.getInstance(a.getTimeZone());
        a.setTimeInMillis(t1);
        b.setTimeInMillis(t2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    public static boolean isThisYear(long time) {
        return isSameYear(time, System.currentTimeMillis(), null);
    }

    public static boolean isCurrentYear(int year) {
        return year == getCurrentYear();
    }

    /** month is 1-based. */
    public static boolean isCurrentMonth(int month) {
        return month == getCurrentMonth();
    }

    public static int getCurrentYear() {
        return getCalendar().get(Calendar.YEAR);
    }

    /** 1-based month of now. */
    public static int getCurrentMonth() {
        return getCalendar().get(Calendar.MONTH) + 1;
    }

    /** month is 0-based as in Calendar. */
    public static boolean isValidDate(int day, int month, int year) {
        // Month must be 0 to 11 and day at least 1. The upper bound is the month's actual length:
        // month 1 (February) has 29 days in 2024 and 28 in 2023.
        if (month < 0 || month > 11 || day < 1) return false;
        Calendar c = getCalendar();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        return day <= c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    // ---- day, week, month ranges; times adjusted

    public static long getDayStart(long time) {
        Calendar c = toCalendar(time);
        clearTime(c);
        return c.getTimeInMillis();
    }

    public static long getDayStartMillis(Calendar cal) {
        return getDayStart(cal.getTimeInMillis());
    }

    /** Last millisecond of the day. */
    public static long toDayEnd(long time) {
        // Day start plus DAY minus one millisecond; this is the last millisecond of the date when
        // that day is 24 hours long.
        return getDayStart(time) + DAY - 1;
    }

    /** Monday of the week. */
    public static long getWeekStart(long time) {
        Calendar c = toCalendar(time);
        clearTime(c);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2. Sunday steps back 6 days and other days step
        // back dow - 2; for example Wednesday (4) moves -2. Adding to DAY_OF_MONTH rolls across
        // month and year ends.
        c.add(Calendar.DAY_OF_MONTH, dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
        return c.getTimeInMillis();
    }

    public static long getMonthStart(long time) {
        Calendar c = toCalendar(time);
        clearTime(c);
        // The time is cleared first, so the result is midnight of the 1st.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /** [start, end) of the day. */
    public static long[] getDayRange(long time) {
        long start = getDayStart(time);
        // The end is exclusive: it is the next day's start, so a time t is in the day when start
        // <= t < end.
        return new long[]{start, start + DAY};
    }

    public static long[] getWeekRange(long time) {
        long start = getWeekStart(time);
        return new long[]{start, start + 7 * DAY};
    }

    public static long[] getMonthRange(long time) {
        Calendar c = toCalendar(getMonthStart(time));
        long start = c.getTimeInMillis();
        // Calendar.add moves to the first of the next month whatever the month's length, so the
        // end is the next month's start.
        c.add(Calendar.MONTH, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    /** [start, end) of a month (1-based, as getCurrentMonth) of a year. */
    public static long[] getMonthRange(int year, int month) {
        Calendar c = getCalendar();
        c.clear();
        // clear() zeroes every field, so start is midnight of the 1st. The 1-based month is turned
        // into Calendar's 0-based one.
        c.set(year, month - 1, 1);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    /** [start, end) of a quarter (1-based) of a year. */
    public static long[] getQuarterRange(int year, int quarter) {
        Calendar c = getCalendar();
        c.clear();
        // Quarter 1 starts at month 0, quarter 2 at month 3, quarter 3 at month 6 and quarter 4 at
        // month 9.
        c.set(year, (quarter - 1) * 3, 1);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, 3);
        return new long[]{start, c.getTimeInMillis()};
    }

    /** Times held in seconds by the server become milliseconds; milliseconds stay. */
    public static long toMillis(long time) {
        // Positive values below 100 000 000 000 are taken as seconds and multiplied by 1000; zero,
        // negatives and larger values are returned unchanged. Example: 1 700 000 000 becomes 1 700
        // 000 000 000.
        return time > 0 && time < 100000000000L ? time * 1000 : time;
    }

    /** A day index such as 20170325 (yyyyMMdd) to the millis of that day. */
    public static long toMillis(int dayIndex) {
        // Example: 20170325 parsed as yyyyMMdd gives midnight of that day in the device zone. An
        // index that cannot be parsed gives 0.
        return parse(String.valueOf(dayIndex), "yyyyMMdd");
    }
}
