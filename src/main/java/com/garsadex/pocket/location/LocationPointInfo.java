/*
 * Mutable holder for one location fix: coordinates, accuracy radius, address parts, motion data
 * and success/error status. It is passed between listeners and filled in place. It implements
 * Parcelable, so the Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. aMapLocation is neither parcelled nor printed.
 */
package com.garsadex.pocket.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

public class LocationPointInfo implements Parcelable {
    /**
     * Set by LocationHelper when the fix arrives and compared with the current time to judge
     * whether a cached point is still valid.
     */
    public long time;

    public double latitude;

    public double longitude;

    /**
     * LocationHelper prefers the successful fix with the smallest value.
     */
    public float radius;

    public String address;

    public String shortAddress;

    public String province;

    public String city;

    public String district;

    public String adCode;

    public String description;

    public float speed;

    public float bearing;

    /**
     * Can be forced to false by LocationHelper for null fixes or points near (0,0), with errorCode
     * set to 202.
     */
    public boolean success;

    public int errorCode;

    public int locType;

    public double altitude;

    public String poiName;

    public boolean mock;

    /** 失败时的说明 */
    public String errorMessage;

    public LocationPointInfo() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public String getDisplayAddress() {
        // Falls back to "longitude,latitude", longitude first: an empty shortAddress with
        // longitude 116.4 and latitude 39.9 gives "116.4,39.9".
        return TextUtils.isEmpty(shortAddress) ? longitude + "" + "," + latitude : shortAddress;
    }

    /**
     * The read order must mirror writeToParcel field by field; district comes before province
     * here, unlike the declaration order.
     */
    protected LocationPointInfo(Parcel in) {
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readFloat();
        address = in.readString();
        shortAddress = in.readString();
        district = in.readString();
        province = in.readString();
        city = in.readString();
        adCode = in.readString();
        speed = in.readFloat();
        altitude = in.readDouble();
        bearing = in.readFloat();
        // Booleans travel as single bytes: 1 for true, and any non-zero byte reads back as true.
        success = in.readByte() != 0;
        errorCode = in.readInt();
        poiName = in.readString();
        mock = in.readByte() != 0;
        locType = in.readInt();
        description = in.readString();
        errorMessage = in.readString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
        dest.writeString(address);
        dest.writeString(shortAddress);
        dest.writeString(district);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(adCode);
        dest.writeFloat(speed);
        dest.writeDouble(altitude);
        dest.writeFloat(bearing);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(errorCode);
        dest.writeString(poiName);
        dest.writeByte((byte) (mock ? 1 : 0));
        dest.writeInt(locType);
        dest.writeString(description);
        dest.writeString(errorMessage);

    }

    /**
     * Required by Parcelable so that Android can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LocationPointInfo> CREATOR = new Creator<LocationPointInfo>() {
        @Override
        public LocationPointInfo createFromParcel(Parcel in) {
            return new LocationPointInfo(in);
        }

        @Override
        public LocationPointInfo[] newArray(int size) {
            return new LocationPointInfo[size];
        }
    };


    @Override
    public String toString() {
        // Prints only a subset of fields; province, city, district and the motion data are left
        // out.
        return "LocationPointInfo{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", addrStr='" + address + '\'' +
                ", addrStr_h='" + shortAddress + '\'' +
                ", isSuccess=" + success +
                ", errorCode=" + errorCode +
                ", time=" + time +
                '}';
    }


    /**
     * Not written to the parcel, so it is null on any instance rebuilt through CREATOR.
     */
    public AMapLocation aMapLocation;

}
