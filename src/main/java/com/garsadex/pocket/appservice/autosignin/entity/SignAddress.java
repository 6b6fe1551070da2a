/*
 * Holds a text address with its latitude and longitude, and lets it travel between Android
 * components by flattening it into a Parcel and rebuilding it from one.
 */
package com.garsadex.pocket.appservice.autosignin.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class  SignAddress implements Parcelable {

    public String address;
    public double latitude;
    public double longitude;

    public SignAddress() {

    }
    public SignAddress(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as latitude, longitude, address, and the Parcel constructor reads
        // them back in that same order. Both sides must change together, or each value lands in
        // the wrong field.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
    }

    protected SignAddress(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
    }

    /**
     * The platform looks up this static CREATOR to rebuild instances, which go through the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<SignAddress> CREATOR = new Parcelable.Creator<SignAddress>() {

        @Override
        public SignAddress createFromParcel(Parcel source) {
            return new SignAddress(source);
        }

        @Override
        public SignAddress[] newArray(int size) {
            return new SignAddress[size];
        }
    };
}
