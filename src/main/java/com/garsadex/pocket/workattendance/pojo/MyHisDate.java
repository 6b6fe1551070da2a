/*
 * Parcelable pair of long values, startDate and endDate.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class MyHisDate implements Parcelable {
    public long startDate;
    public long endDate;

    public MyHisDate() {
    }

    /**
     * Reads startDate then endDate, the order writeToParcel writes them; both sides must keep that
     * order.
     */
    protected MyHisDate(Parcel in) {
        startDate = in.readLong();
        endDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startDate);
        dest.writeLong(endDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android locates this creator by name to rebuild instances through the Parcel constructor.
     */
    public static final Creator<MyHisDate> CREATOR = new Creator<MyHisDate>() {
        @Override
        public MyHisDate createFromParcel(Parcel in) {
            return new MyHisDate(in);
        }

        @Override
        public MyHisDate[] newArray(int size) {
            return new MyHisDate[size];
        }
    };
}
