/*
 * Latitude, longitude and address of a clock location. It is mapped to JSON through Gson names,
 * passed between Android components as a Parcelable, and converted to and from the protobuf point
 * and location messages.
 */
package com.garsadex.pocket.planwork.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.protobuf.PB_PwLocation;
import com.garsadex.pocket.protobuf.PB_PwPoint;

/**
 * 定位位置
 */
public class PwPosition implements Parcelable {
    /** 位置 */
    @SerializedName("lat")
    public double latitude;
    /** 位置 */
    @SerializedName("lon")
    public double longitude;
    /** 地址 */
    @SerializedName("addr")
    public String address;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: latitude,
        // longitude, then address.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
    }

    public PwPosition() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every field.
     */
    protected PwPosition(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<PwPosition> CREATOR = new Parcelable.Creator<PwPosition>() {
        public PwPosition createFromParcel(Parcel source) {
            return new PwPosition(source);
        }

        public PwPosition[] newArray(int size) {
            return new PwPosition[size];
        }
    };

    /**
     * Returns null for null input. A missing latitude or longitude is left at 0.0, so an absent
     * coordinate cannot be told apart from a real 0.
     */
    public static PwPosition fromPbPoint(PB_PwPoint point) {
        if (point == null) {
            return null;
        }

        PwPosition pos = new PwPosition();
        if (point.latitude != null) {
            pos.latitude = point.latitude;
        }
        if (point.longitude != null) {
            pos.longitude = point.longitude;
        }
        pos.address = point.address;

        return pos;
    }

    /**
     * Wraps the position in a PB_PwPoint inside a PB_PwLocation with location_type 0, the only
     * type isValidLocation accepts. Returns null for null input.
     */
    public static PB_PwLocation toPbLocation(PwPosition hpPosition) {
        if (hpPosition == null) {
            return null;
        }

        PB_PwPoint point = new PB_PwPoint();
        point.longitude = hpPosition.longitude;
        point.latitude = hpPosition.latitude;
        point.address = hpPosition.address;

        PB_PwLocation location = new PB_PwLocation();
        location.point = point;
        location.location_type = 0;

        return location;
    }

    /**
     * Does the same wrapping, with the same null handling, for a LocationPointInfo.
     */
    public static PB_PwLocation toPbLocation(LocationPointInfo locationPoint) {
        if (locationPoint == null) {
            return null;
        }

        PB_PwPoint point = new PB_PwPoint();
        point.longitude = locationPoint.longitude;
        point.latitude = locationPoint.latitude;
        point.address = locationPoint.address;

        PB_PwLocation location = new PB_PwLocation();
        location.point = point;
        location.location_type = 0;

        return location;
    }

    public static boolean isValidLocation(PB_PwLocation pbLocation) {
        // Checks only that location_type is set and equals 0 and that a point is present. The
        // coordinates themselves are not examined.
        return pbLocation != null && pbLocation.location_type != null && pbLocation.location_type.intValue() == 0 && pbLocation.point != null;
    }


    @Override
    public String toString() {
        return "PwPosition{" +
                "lat=" + latitude +
                ", lon=" + longitude +
                ", addr='" + address + '\'' +
                '}';
    }
}
