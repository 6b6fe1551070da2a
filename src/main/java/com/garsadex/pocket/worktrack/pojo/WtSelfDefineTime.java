/*
 * Custom dates of a location time: days that are excluded and days that are added with their own
 * points. type is a bit set derived from the two lists by updateType. fromPb calls updateType, but
 * code that edits the lists must call it again, as the date selection screen does in
 * applyCalendar.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.worktrack.PB_WtSelfDefineTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位时间的自定义日期：excludeDates 这些天不上报，addTimes 这些天额外上报。
 */
public class WtSelfDefineTime implements Parcelable {
    /** 自定义类型：0 无，1 仅排除日期，2 仅增加日期，3 两者都有 */
    public int type;
    public List<Long> excludeDates;
    public List<WtSelfDefineAddTime> addTimes;

    public WtSelfDefineTime() {
    }

    public static WtSelfDefineTime fromPb(PB_WtSelfDefineTime pb) {
        if (pb == null) {
            return null;
        }
        WtSelfDefineTime t = new WtSelfDefineTime();
        // A missing exclude list becomes empty, and the copy keeps this list separate from the
        // protobuf's.
        t.excludeDates = pb.exclude_dates == null ? new ArrayList<Long>() : new ArrayList<Long>(pb.exclude_dates);
        t.addTimes = WtSelfDefineAddTime.fromPbList(pb.add_dates);
        t.updateType();
        return t;
    }

    public static PB_WtSelfDefineTime toPb(WtSelfDefineTime t) {
        if (t == null) {
            return null;
        }
        PB_WtSelfDefineTime pb = new PB_WtSelfDefineTime();
        // The exclude list is shared with the protobuf rather than copied, and type is not sent.
        pb.exclude_dates = t.excludeDates;
        pb.add_dates = WtSelfDefineAddTime.toPbList(t.addTimes);
        return pb;
    }

    public void updateType() {
        // Bit 1 marks any excluded date and bit 2 any added date, so one excluded and two added
        // dates give 1|2 = 3. A null list counts the same as an empty one.
        type = (excludeDates != null && !excludeDates.isEmpty() ? 1 : 0)
                | (addTimes != null && !addTimes.isEmpty() ? 2 : 0);
    }

    /**
     * Takes type as written rather than recomputing it; the read order matches writeToParcel.
     */
    protected WtSelfDefineTime(Parcel in) {
        type = in.readInt();
        // Reads into a fresh list, so excludeDates is a list rather than null after unparceling.
        excludeDates = new ArrayList<Long>();
        in.readList(excludeDates, Long.class.getClassLoader());
        addTimes = in.createTypedArrayList(WtSelfDefineAddTime.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeList(excludeDates);
        dest.writeTypedList(addTimes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtSelfDefineTime> CREATOR = new Creator<WtSelfDefineTime>() {
        @Override
        public WtSelfDefineTime createFromParcel(Parcel in) {
            return new WtSelfDefineTime(in);
        }

        @Override
        public WtSelfDefineTime[] newArray(int size) {
            return new WtSelfDefineTime[size];
        }
    };

    @Override
    public String toString() {
        return "WtSelfDefineTime{type=" + type + ", excludeDates=" + excludeDates + ", addTimes=" + addTimes + '}';
    }
}
