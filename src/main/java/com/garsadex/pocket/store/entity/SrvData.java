/*
 * Records one purchase entry, with buy time, end time and user count read by Gson, and carries it
 * across a Parcel.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 购买明细
 */

public class SrvData implements Parcelable {
    @SerializedName("buyTime")
    public long buyTime;
    @SerializedName("endTime")
    public long endTime;
    @SerializedName("userCnt")
    public int userCnt;

    @Override
    public String toString() {
        return "SrvData{" +
                "buyTime=" + buyTime +
                ", endTime=" + endTime +
                ", userCnt=" + userCnt +
                '}';
    }

    /**
     * createFromParcel hands the Parcel to the protected constructor; newArray lets Android build
     * typed arrays.
     */
    public static final Creator<SrvData> CREATOR = new Creator<SrvData>() {
        @Override
        public SrvData[] newArray(int size) {
            return new SrvData[size];
        }

        @Override
        public SrvData createFromParcel(Parcel source) {
            return new SrvData(source);
        }
    };

    public SrvData() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order is buyTime, endTime, userCnt; the Parcel constructor reads the same order, so both
     * must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(buyTime);
        dest.writeLong(endTime);
        dest.writeInt(userCnt);
    }

    protected SrvData(Parcel in) {
        buyTime = in.readLong();
        endTime = in.readLong();
        userCnt = in.readInt();
    }
}
