/*
 * Parcelable, Gson-mapped pair of a unique code and a device info string, with uniqueCode and
 * deviceInfo as its JSON keys.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoundInfo implements Parcelable{
    @SerializedName("uniqueCode")
    public String uniqueCode;
    @SerializedName("deviceInfo")
    public String deviceInfo;

    public BoundInfo() {
    }

    public BoundInfo(String uniqueCode, String deviceInfo) {
        this.uniqueCode = uniqueCode;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Reads in the same order writeToParcel writes, uniqueCode then deviceInfo; reordering either
     * side swaps the two values.
     */
    protected BoundInfo(Parcel in) {
        uniqueCode = in.readString();
        deviceInfo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueCode);
        dest.writeString(deviceInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor; Android finds this field by the name
     * CREATOR.
     */
    public static final Creator<BoundInfo> CREATOR = new Creator<BoundInfo>() {
        @Override
        public BoundInfo createFromParcel(Parcel in) {
            return new BoundInfo(in);
        }

        @Override
        public BoundInfo[] newArray(int size) {
            return new BoundInfo[size];
        }
    };

    /**
     * Quotes both values, so a null prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "BoundInfo{" +
                "uniqueCode='" + uniqueCode + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                '}';
    }
}
