/*
 * Holds the date and time patterns that screens share; format passes a time and a pattern to
 * TimeUtils.
 */
package com.garsadex.pocket.utils;

/**
 * Date patterns shared by the screens, and formatting with them.
 */
public class DateFormats {

    /** "2024-03-05" */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /** "2024-03-05 14:30" */
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm";
    /** "14:30" */
    public static final String TIME_FORMAT = "HH:mm";
    /** "2024-03-05 14:30" */
    public static final String dateTimeFormat = DEFAULT_FORMAT;

    /**
     * Private, so the class is used only through its static members.
     */
    private DateFormats() {
    }

    public static String format(long time, String pattern) {
        return TimeUtils.formatTime(time, pattern);
    }
}
