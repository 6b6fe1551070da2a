package com.garsadex.pocket.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar arithmetic in the display time zone: day starts and ends some days from today, and
 * date formatting.
 */
public class CalendarUtils {

    public static final String PATTERN_DATE = "yyyy-MM-dd";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private CalendarUtils() {
    }

    public static TimeZone getTimeZone() {
        return TimeUtils.getTimeZone();
    }

    /** Now, in the display time zone. */
    public static Calendar getCalendar() {
        return Calendar.getInstance(getTimeZone());
    }

    public static Calendar toCalendar(long millis) {
        Calendar c = getCalendar();
        c.setTimeInMillis(millis);
        return c;
    }

    /** The moment of 00:00:00.000 of the calendar's day, in milliseconds. */
    public static long getDayStart(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Now moved by the days (negative for past days). */
    public static Calendar dayOffset(int days) {
        Calendar c = getCalendar();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /** 00:00:00.000 of the day the days after today. */
    public static Calendar dayStart(int days) {
        Calendar c = dayOffset(days);
        c.setTimeInMillis(getDayStart(c));
        return c;
    }

    /** 23:59:59.999 of the day the days after today. */
    public static Calendar dayEnd(int days) {
        Calendar c = dayStart(days + 1);
        c.add(Calendar.MILLISECOND, -1);
        return c;
    }

    public static String format(long millis, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setTimeZone(getTimeZone());
        return f.format(new Date(millis));
    }

    /** "yyyy-MM-dd" of the moment. */
    public static String formatDate(long millis) {
        return format(millis, PATTERN_DATE);
    }

    /** The date of a "yyyy-MM-dd" text, at 00:00 of that day. */
    public static Date parseDate(String text) throws ParseException {
        SimpleDateFormat f = new SimpleDateFormat(PATTERN_DATE, Locale.getDefault());
        f.setTimeZone(getTimeZone());
        return f.parse(text);
    }

    /**
     * The moment relative to now: "HH:mm" on the same day, shortPattern in the same year, else
     * longPattern.
     */
    public static String formatRelativeDate(long millis, String shortPattern, String longPattern, TimeZone zone,
            long now) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(millis);
        Calendar n = Calendar.getInstance(zone);
        n.setTimeInMillis(now);
        String pattern;
        if (c.get(Calendar.YEAR) == n.get(Calendar.YEAR)) {
            pattern = c.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : shortPattern;
        } else {
            pattern = longPattern;
        }
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
        f.setTimeZone(zone);
        return f.format(new Date(millis));
    }
}
