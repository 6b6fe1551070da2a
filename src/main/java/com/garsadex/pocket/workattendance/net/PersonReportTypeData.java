/*
 * Holds a set of attendance report counts (report, normal and late counts), an optional report
 * month, a detail index, a date range and a list of integer type codes, and parcels them in one
 * fixed order. compareTo delegates to compareValue, so sorting a list of these puts the largest
 * reportCount first.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonReportTypeData implements Parcelable, Comparable {
    /**
     * 上报信息计数
     */
    public int reportCount;

    public int normalCount;

    public int lateCount;
    /** 报表的月份 (毫秒), 没有时为 null */
    public Long reportDate;
    /** 明细的 index (报表的上下午) */
    public long detailKey;
    /** 这一类的次数 */
    public int count;
    /** 报表起止日期 (毫秒) */
    public long startDate;
    public long endDate;

    /**
     * 上报类型
     */
    public List<Integer> types = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.reportCount);
        dest.writeInt(this.normalCount);
        dest.writeInt(this.lateCount);
        // A null reportDate is written as Long.MIN_VALUE, and the constructor maps that value back
        // to null, so Long.MIN_VALUE is reserved as the null marker and is never a real date.
        dest.writeLong(this.reportDate == null ? Long.MIN_VALUE : this.reportDate);
        dest.writeLong(this.detailKey);
        dest.writeInt(this.count);
        dest.writeLong(this.startDate);
        dest.writeLong(this.endDate);
        // writeList stores each Integer with a type tag. The constructor's readArrayList returns
        // them in a new ArrayList, and a null list reads back as null in place of the empty
        // default.
        dest.writeList(this.types);
    }

    public PersonReportTypeData() {
    }

    public PersonReportTypeData(Parcel in) {
        this.reportCount = in.readInt();
        this.normalCount = in.readInt();
        this.lateCount = in.readInt();
        long date = in.readLong();
        this.reportDate = date == Long.MIN_VALUE ? null : date;
        this.detailKey = in.readLong();
        this.count = in.readInt();
        this.startDate = in.readLong();
        this.endDate = in.readLong();
        this.types = in.readArrayList(Integer.class.getClassLoader());
    }

    public static Parcelable.Creator<PersonReportTypeData> CREATOR = new Parcelable.Creator<PersonReportTypeData>() {
        @Override
        public PersonReportTypeData createFromParcel(Parcel source) {
            return new PersonReportTypeData(source);
        }

        @Override
        public PersonReportTypeData[] newArray(int size) {
            return new PersonReportTypeData[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        return compareValue((PersonReportTypeData) another);
    }

    /**
     * Sorts by reportCount, larger first. It returns 1 when this count is smaller, e.g. 2
     * against 5 gives 1, and -1 when it is larger. An equal count gives 0, and null gives -1.
     */
    public int compareValue(PersonReportTypeData data) {
        if (data == null) {
            return -1;
        } else if (reportCount < data.reportCount) {
            return 1;
        } else if (reportCount > data.reportCount) {
            return -1;
        }
        return 0;
    }
}
