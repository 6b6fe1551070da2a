/*
 * Holds a geographic point with an address and moves it between an Android Parcel, the protobuf
 * PB_WaPosition and Gson JSON lists. Both coordinates default to -1000, which the proto
 * conversions treat as "not set": fromProto leaves the default when a proto field is null, and
 * toProto skips copying a field still equal to -1000. A position that round-trips through the
 * proto therefore keeps unset coordinates unset. The Parcel constructor must read fields in the
 * same order writeToParcel writes them: longitude, latitude, address.
 */
package com.garsadex.pocket.workattendance.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.protobuf.PB_WaPosition;

import java.util.ArrayList;
import java.util.List;

public class WaPosition implements Parcelable {
    /** 经度 */
    @SerializedName("longitude")
    public double longitude = -1000;

    /** 纬度 */
    @SerializedName("latitude")
    public double latitude = -1000;

    /** 地址*/
    @SerializedName("address")
    public String address;

    /**
     * Lets Android rebuild instances and arrays from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<WaPosition> CREATOR = new Parcelable.Creator<WaPosition>() {
        @Override
        public WaPosition createFromParcel(Parcel source) {
            return new WaPosition(source);
        }

        @Override
        public WaPosition[] newArray(int size) {
            return new WaPosition[size];
        }
    };

    public WaPosition(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side
     * misaligns every later field.
     */
    protected WaPosition(Parcel in) {
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.address = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.address);
    }

    /**
     * Returns null for a null proto. Null coordinate fields keep the -1000 default, and the
     * address is copied as is, even when it is null.
     */
    public static WaPosition fromProto(PB_WaPosition pb) {
        if (pb == null) {
            return null;
        }
        
        WaPosition waPosition = new WaPosition();
        if (pb.longitude != null) {
            waPosition.longitude = pb.longitude;
        }
        if (pb.latitude != null) {
            waPosition.latitude = pb.latitude;
        }
        waPosition.address = pb.address;

        return waPosition;
    }

    /**
     * For example, a position with longitude 120.5 and latitude still -1000 yields a proto with
     * only longitude set. The address is always copied.
     */
    public static PB_WaPosition toProto(WaPosition wp) {
        if (wp == null) {
            return null;
        }

        PB_WaPosition pb = new PB_WaPosition();
        if (wp.longitude != -1000) {
            pb.longitude = wp.longitude;
        }
        if (wp.latitude != -1000) {
            pb.latitude = wp.latitude;
        }
        pb.address = wp.address;
        return pb;
    }

    @Override
    public String toString() {
        return "WaPosition{" +
                "longitude=" + longitude +
                ", latitude=" + latitude +
                ", address='" + address + '\'' +
                '}';
    }

    /**
     * Returns "" for a null list or when Gson throws.
     */
    public static String listToJson(List<WaPosition> pbList) {
        String ret = "";
        try {
            ret = (pbList == null) ? "" : new Gson().toJson(pbList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The TypeToken makes Gson build WaPosition elements rather than generic maps. Empty input and
     * parse failures both return null, never an empty list.
     */
    public static List<WaPosition> jsonToList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<WaPosition>>(){}.getType());
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
