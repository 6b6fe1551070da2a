/*
 * Supplies the text for each column of a date-time wheel dialog. Hour and minute columns show the
 * bare number. The date column shows a localized today label for the current day, and otherwise a
 * day-month date, two spaces and a weekday name. The bounds of today are worked out once, at
 * construction, from the device clock shifted by the server time offset, so an instance kept past
 * midnight still treats the earlier day as today. The today label and the date pattern are read
 * from resources on first use and then reused.
 */
package com.garsadex.pocket.schedule;

import android.content.Context;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog.WheelTextFormatter;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

public class DateLabelFormatter implements WheelTextFormatter {

    private String[] weekDayNames;
    private long timeOffset;
    private long tomorrowStartMillis;
    private long todayStartMillis;
    private String dateFormatPattern;
    private String todayLabel;
    private Context context;

    public DateLabelFormatter(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        // Indexed by DAY_OF_WEEK - 1 in format2, so the array needs seven entries with Sunday at
        // index 0.
        weekDayNames = context.getResources().getStringArray(R.array.sign_week_arrays);
        timeOffset = ApplicationUtils.getServerTimeOffset();
        Calendar todayCalendar = TimeUtils.getCalendar();
        // Adding the server offset makes today follow the server clock rather than the device
        // clock; tomorrowStartMillis then serves as the exclusive upper bound of today's range.
        todayCalendar.setTimeInMillis(System.currentTimeMillis() + timeOffset);
        TimeUtils.clearTime(todayCalendar);

        todayStartMillis = todayCalendar.getTimeInMillis();
        todayCalendar.add(Calendar.DATE, 1);
        tomorrowStartMillis = todayCalendar.getTimeInMillis();
    }

    @Override
    public String format2(int number, Calendar cal, boolean selected, int type) {
        String result = null;
        long timeStart = cal.getTimeInMillis();

        switch (type) {
            case Calendar.HOUR_OF_DAY:
            case Calendar.MINUTE:
                result = String.valueOf(number);
                break;
            case Calendar.DATE:
                if (timeStart >= todayStartMillis && timeStart < tomorrowStartMillis) {
                    if (todayLabel == null) {
                        todayLabel = context.getString(R.string.today);
                    }
                    result = todayLabel;
                } else {
                    StringBuilder sb = new StringBuilder();
                    String formatPattern;
                    long time = cal.getTimeInMillis();
                    if (dateFormatPattern == null) {
                        formatPattern = context.getString(R.string.date_format_day_month);
                        dateFormatPattern = formatPattern;
                    } else {
                        formatPattern = dateFormatPattern;
                    }
                    String date = TimeUtils.formatTime(time, formatPattern, TimeUtils.getTimeZone());
                    sb.append(date);
                    sb.append("  ");
                    sb.append(weekDayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]);
                    result = sb.toString();
                }
                break;
            default:
                // Any other column type yields null.
                break;
        }

        return result;
    }
}
