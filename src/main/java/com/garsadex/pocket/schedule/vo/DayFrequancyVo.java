/*
 * Represents a repeat interval of some number of days as a value plus display label, and can be
 * sent through an Android Parcel. createIntervalOptions builds one option for each interval in an
 * inclusive range, using two string resources to form the labels.
 */
package com.garsadex.pocket.schedule.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class DayFrequancyVo implements Parcelable {
    /**
     * The number of days between repetitions. It is the value an option stands for, while the
     * label is only for display.
     */
    public int interval;
    public String label;

    public DayFrequancyVo(int interval, String label) {
        this.interval = interval;
        this.label = label;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: interval first, then label.
     */
    protected DayFrequancyVo(Parcel in) {
        this.interval = in.readInt();
        this.label = in.readString();
    }

    public static final Creator<DayFrequancyVo> CREATOR = new Creator<DayFrequancyVo>() {
        @Override
        public DayFrequancyVo createFromParcel(Parcel source) {
            return new DayFrequancyVo(source);
        }

        @Override
        public DayFrequancyVo[] newArray(int size) {
            return new DayFrequancyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.interval);
        dest.writeString(this.label);
    }

    /**
     * Builds options for an inclusive range. For example, min 1 and max 3 give three options with
     * intervals 1, 2 and 3, each labelled as the "every" string, then the number, then the
     * day-unit string. Min 2 and max 1 give an empty list, never null.
     */
    public static List<DayFrequancyVo> createIntervalOptions(Context context, int minInterval,
                                                             int maxInterval) {
        String everyLabel = context.getString(R.string.staff_schedule_every);
        String dayLabel = context.getString(R.string.day_unit);

        // An inverted range skips the loop, so the result is an empty list rather than an
        // exception.
        boolean rangeValid = minInterval <= maxInterval;
        List<DayFrequancyVo> dayFrequancyList = new ArrayList<DayFrequancyVo>();
        if (rangeValid) {
            for (int i = minInterval; i <= maxInterval; i++) {
                dayFrequancyList.add(new DayFrequancyVo(i, everyLabel + i + dayLabel));
            }
        }
        return dayFrequancyList;
    }

    @Override
    public String toString() {
        return label;
    }
}
