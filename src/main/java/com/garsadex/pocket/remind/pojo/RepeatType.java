/*
 * Repeat choices for a reminder, each with a label string resource, an interval in milliseconds
 * and a repeat code. Remind.circle stores them by ordinal, and its column default 0 is NO.
 */
package com.garsadex.pocket.remind.pojo;

import com.garsadex.procuratorate.R;

public enum RepeatType {

    NO(R.string.repeat_no, 0, 0),
    /**
     * 86400000 ms is one day, 604800000 is seven days and 1209600000 is fourteen; MONTH and YEAR
     * hold -1 instead of a fixed length.
     */
    DAY(R.string.repeat_day, 86400000L,  2),
    WEEK(R.string.repeat_week, 604800000L, 3),
    TWO_WEEK(R.string.repeat_two_week, 1209600000L,  4),
    MONTH(R.string.repeat_month, -1, 5),
    YEAR(R.string.repeat_year, -1, 6);

    private int labelResId;
    private long intervalMillis;
    private int repeatCode;

    RepeatType(int labelResId, long intervalMillis, int repeatCode) {
        this.labelResId = labelResId;
        this.intervalMillis = intervalMillis;
        this.repeatCode = repeatCode;
    }
}
