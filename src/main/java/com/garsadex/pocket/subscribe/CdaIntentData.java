/*
 * Carries an analysis request into another screen as a Parcelable: a time window, range and
 * analysis types, two id lists, an extra string and a flag. createForRange derives the window from
 * one timestamp, snapping the start to the day, the Monday-based week or the month that contains
 * it and setting the end to the start of the following day, week or month. Parceling writes each
 * id list as a count followed by a long array, and the reader takes everything back in the same
 * order.
 */
package com.garsadex.pocket.subscribe;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CdaIntentData implements Parcelable {

    public long startTime;
    public long endTime;
    public int rangeType;
    public int analysisType;
    public List<Long> customerIds;
    public List<Long> ownerIds;

    public String extraInfo;
    public boolean flag;//方便存某个标志变量

    /**
     * Leaves both lists null; writeToParcel swaps null lists for empty ones before writing.
     */
    public CdaIntentData() {

    }

    protected CdaIntentData(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
        rangeType = in.readInt();
        analysisType = in.readInt();

        // The count written ahead of the array sizes this buffer, and readLongArray throws if it
        // differs from the length stored with the array itself.
        long[] customers = new long[in.readInt()];
        in.readLongArray(customers);
        customerIds = new ArrayList<Long>();
        for (long id : customers) {
            customerIds.add(id);
        }

        long[] owners = new long[in.readInt()];
        in.readLongArray(owners);
        ownerIds = new ArrayList<Long>();
        for (long id : owners) {
            ownerIds.add(id);
        }
        // The flag travels as an int, where 1 means true and any other value false.
        flag = in.readInt() == 1;
        extraInfo = in.readString();
    }


    /**
     * rangeType 1 gives a one-day window: start is the day start from BaseLoader.getDayStart and
     * end is start + 86400000 ms. A value other than 1, 2 or 3 keeps the day start and leaves
     * endTime at 0.
     */
    public static CdaIntentData createForRange(int analysisType, int rangeType, long standard) {
        CdaIntentData cd = new CdaIntentData();
        cd.analysisType = analysisType;
        cd.rangeType = rangeType;
        cd.startTime = BaseLoader.getDayStart(standard);

        // endTime
        switch (rangeType) {
            case 1:
                // 天的结束
                cd.endTime = cd.startTime + 86400000L;
                break;
            case 2:
                // 周的结束
                Calendar calendar = Calendar.getInstance();
                // With Monday as the first day, setting DAY_OF_WEEK stays inside the
                // Monday-to-Sunday week, so a Sunday moves back six days instead of forward to the
                // next Monday.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.setTimeInMillis(cd.startTime);
                // 查询周第一天, 一周从周一开始
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // Replaces the day-start value computed above, so the start is the day start of
                // Monday of the same week.
                cd.startTime = calendar.getTimeInMillis();
                // 周最后一天
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                // Adds one day to Sunday so the end falls on the day start of the following
                // Monday.
                cd.endTime = calendar.getTimeInMillis() + 86400000L;

                break;
            case 3:
                // 月的结束
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(cd.startTime);

                // The actual minimum day of month is 1, and the time of day from the day start is
                // kept.
                calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMinimum(Calendar.DAY_OF_MONTH));
                cd.startTime = calendar2.getTimeInMillis();

                // The actual maximum depends on the month, e.g. 30 for a 30-day month, so adding
                // one day puts the end at the start of the 1st of the next month.
                calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
                cd.endTime = calendar2.getTimeInMillis() + 86400000L;
                break;
        }
        AppLogger.info("CdaIntentData", "[" + "客户分析" + "] 请求" + " " + "stime:" + CalendarUtils.format(cd.startTime, CalendarUtils.PATTERN_DATE_TIME) + "\t" + "etime:" + CalendarUtils.format(cd.endTime, CalendarUtils.PATTERN_DATE_TIME) + " " + "type:" + analysisType);

        return cd;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(rangeType);
        dest.writeInt(analysisType);
        // Null lists become empty ones here so the reader always finds a count and an array; this
        // changes the object being written.
        if (customerIds == null) {
            customerIds = new ArrayList<Long>();
        }
        // customerIds
        long[] customers = new long[customerIds.size()];
        for (int i = 0; i < customers.length; i++) {
            customers[i] = customerIds.get(i);
        }
        dest.writeInt(customers.length);
        dest.writeLongArray(customers);

        if (ownerIds == null) {
            ownerIds = new ArrayList<Long>();
        }
        // ownerIds
        long[] owners = new long[ownerIds.size()];
        for (int i = 0; i < owners.length; i++) {
            owners[i] = ownerIds.get(i);
        }
        dest.writeInt(owners.length);
        dest.writeLongArray(owners);
        dest.writeInt(flag ? 1 : 0);
        dest.writeString(extraInfo);
    }


    public static final Creator<CdaIntentData> CREATOR = new Creator<CdaIntentData>() {
        @Override
        public CdaIntentData createFromParcel(Parcel in) {
            return new CdaIntentData(in);
        }

        @Override
        public CdaIntentData[] newArray(int size) {
            return new CdaIntentData[size];
        }
    };
}
