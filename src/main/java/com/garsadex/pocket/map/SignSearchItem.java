/*
 * Parcelable holder for one place search result: a title, a subtitle and a latitude and longitude
 * pair. writeToParcel and the Parcel constructor handle the fields in the same order, title,
 * subtitle, latitude, longitude, and CREATOR rebuilds items from that layout.
 */
package com.garsadex.pocket.map;

import android.os.Parcel;
import android.os.Parcelable;

public class SignSearchItem implements Parcelable {

    /**
     * Starts as an empty string rather than null, though the setter will store null if given it.
     */
    private String title = "";

    private String subtitle = "";

    private double latitude;
    private double longitude;

    public SignSearchItem() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Changing one without the
     * other breaks items passed between components.
     */
    public SignSearchItem(Parcel in) {
        title = in.readString();
        subtitle = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<SignSearchItem> CREATOR = new Parcelable.Creator<SignSearchItem>() {

        @Override
        public SignSearchItem createFromParcel(Parcel in) {
            return new SignSearchItem(in);
        }

        @Override
        public SignSearchItem[] newArray(int size) {
            return new SignSearchItem[size];
        }
    };
}
