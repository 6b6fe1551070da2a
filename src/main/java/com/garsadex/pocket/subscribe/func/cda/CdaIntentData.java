/*
 * Carries a time range and related list data between activities as a Parcelable. createForRange
 * turns a timestamp and a period code into start and end millis. writeToParcel and the Parcel
 * constructor must handle fields in the same order: range, period, type, dates count and array,
 * clickDates count and array, checked, name, sourceId.
 */
package com.garsadex.pocket.subscribe.func.cda;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * activity跳转的传参
 */
public class CdaIntentData implements Parcelable {

    /**
     * 时间段的起止时间
     */
    public long startTime;
    public long endTime;

    /**
     * 时间周期
     * 1 本日 2 本周 3本月
     */
    public int period;

    /**
     * 记录类型
     */
    public int type;

    /**
     * These lists are only carried through the parcel here, each written as a count followed by a
     * long array.
     */
    public List<Long> dates;
    public List<Long> clickDates;

    public boolean checked;

    public String name;
    public long sourceId;

    public CdaIntentData(){}

    public static CdaIntentData createForRange(int type,int period, long time ){
        CdaIntentData data = new CdaIntentData();
        data.type = type;
        data.period = period;

        // Every range starts from 0:00 of the day that contains time, as given by
        // BaseLoader.getDayStartMillis.
        data.startTime = BaseLoader.getDayStartMillis(time); //当天0点
        // Periods other than 1, 2 and 3 leave endTime at 0.
        switch (period){
            case 1:
                // Period 1 covers one day: the end is the start plus 86,400,000 ms, an exclusive
                // bound.
                data.endTime = data.startTime + 24 * 60 * 60 * 1000L;
                break;
            case 2:
                Calendar calendar = TimeUtils.getCalendar();
                // Monday is made the first day of the week before DAY_OF_WEEK is moved, so MONDAY
                // and SUNDAY land in the same Monday-to-Sunday week as the start day, and the end
                // becomes the Monday after.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTimeInMillis(data.startTime);
                // Week and month ranges are computed from 0:00 of the day containing time.
                calendar.set(Calendar.DAY_OF_WEEK,Calendar.MONDAY);
                data.startTime = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
                data.endTime = calendar.getTimeInMillis() + 24 * 60 * 60 *1000L;
                break;
            case 3:
                calendar = TimeUtils.getCalendar();
                calendar.setTimeInMillis(data.startTime);
                // Period 3 runs from the first of the month to the day after its last day.
                // Example: a 30-day month gives a range of 30 full days.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                data.startTime = calendar.getTimeInMillis();
                calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                data.endTime = calendar.getTimeInMillis() + 24 * 60 * 60 * 1000;
                break;
        }
        AppLogger.info("CdaIntentData", "[客户分析] 请求 stime:" + TimeUtils.formatTime(data.startTime,TimeUtils.DATE_TIME_FORMAT) + "\tetime:"
                + TimeUtils.formatTime(data.endTime,TimeUtils.DATE_TIME_FORMAT) + " type:" + type);
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(period);
        dest.writeInt(type);
        // A null list is replaced by an empty one on the field itself, so the count written is 0
        // and the reader always gets a non-null list.
        if (null == dates){
            dates = new ArrayList<Long>();
        }
        long[] tmp = new long[dates.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = dates.get(i);
        }
        // Each array is preceded by its length because the constructor must size its buffer before
        // readLongArray fills an existing array of that length.
        dest.writeInt(tmp.length);
        dest.writeLongArray(tmp);
        if (null == clickDates){
            clickDates = new ArrayList<Long>();
        }
        long[] t1 = new long[clickDates.size()];
        for (int i = 0; i < t1.length; i++) {
            t1[i] = clickDates.get(i);
        }
        dest.writeInt(t1.length);
        dest.writeLongArray(t1);
        // checked is stored as the int 1 or 0 and decoded by comparing with 1.
        dest.writeInt(checked ? 1 : 0);
        dest.writeString(name);
        dest.writeLong(sourceId);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field.
     */
    protected CdaIntentData(Parcel in){
        startTime = in.readLong();
        endTime = in.readLong();
        period =in.readInt();
        type = in.readInt();
        int size = in.readInt();
        long[] tmp1 = new long[size];
        in.readLongArray(tmp1);
        dates = new ArrayList<Long>();
        for (long l : tmp1) {
            dates.add(l);
        }
        int size2 = in.readInt();
        long[] tmp2 = new long[size2];
        in.readLongArray(tmp2);
        clickDates = new ArrayList<Long>();
        for (long l : tmp2) {
            clickDates.add(l);
        }
        checked = in.readInt() == 1;
        name= in.readString();
        sourceId = in.readLong();
    }

    public static final Creator<CdaIntentData> CREATOR = new Creator<CdaIntentData>(){

        @Override
        public CdaIntentData createFromParcel(Parcel parcel) {
            return new CdaIntentData(parcel);
        }

        @Override
        public CdaIntentData[] newArray(int i) {
            return new CdaIntentData[i];
        }
    };
}
