/*
 * Parcelable state of one weekday on the location-time pages. The flags say whether the day is
 * chosen and whether it has its own time points, and those points are carried along. It travels as
 * an element of WtSelectDateLineVo's typed list.
 */
package com.garsadex.pocket.worktrack.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.worktrack.pojo.WtTimePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位时间设置中一周里的一天：是否选中，是否用自己的时间安排及其时间点。
 */
public class WtSelectDateVo implements Parcelable {
    /** 星期几，1 为周一 ... 7 为周日 */
    public int day;
    public boolean selected;
    /** 该天是否用自定义的时间安排(否则用通用时间) */
    public boolean customTime;
    /** 该天是否已设置过时间安排 */
    public boolean configured;
    /** 自定义页面是否改动了时间点 */
    public boolean changed;
    /**
     * Starts empty, not null. A null list written with writeTypedList comes back as null.
     */
    public List<WtTimePoint> timePoints = new ArrayList<WtTimePoint>();

    public WtSelectDateVo() {
    }

    public WtSelectDateVo(int day) {
        this.day = day;
    }

    protected WtSelectDateVo(Parcel in) {
        // The field order must match writeToParcel exactly. Each of the four booleans takes one
        // byte, 1 for true, and any non-zero byte reads back as true. A mismatch shifts every
        // later read.
        day = in.readInt();
        selected = in.readByte() != 0;
        customTime = in.readByte() != 0;
        configured = in.readByte() != 0;
        changed = in.readByte() != 0;
        timePoints = in.createTypedArrayList(WtTimePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (customTime ? 1 : 0));
        dest.writeByte((byte) (configured ? 1 : 0));
        dest.writeByte((byte) (changed ? 1 : 0));
        dest.writeTypedList(timePoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtSelectDateVo> CREATOR = new Creator<WtSelectDateVo>() {
        @Override
        public WtSelectDateVo createFromParcel(Parcel in) {
            return new WtSelectDateVo(in);
        }

        @Override
        public WtSelectDateVo[] newArray(int size) {
            return new WtSelectDateVo[size];
        }
    };
}
