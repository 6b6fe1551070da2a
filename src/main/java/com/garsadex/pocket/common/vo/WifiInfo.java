/*
 * Holds one scanned Wi-Fi access point, which can be passed through an Android Parcel, sorted by
 * signal level and compared by SSID. writeToParcel and the Parcel constructor handle the four
 * fields in the same order, and CREATOR relies on that order to rebuild the object.
 */
package com.garsadex.pocket.common.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * wifi spot information vo
 */
public class WifiInfo implements Parcelable, Comparable<WifiInfo> {
    /**
     * the wif spot ssid
     */
    public String ssid;
    /**
     * the wif spot bssid
     */
    public String bssid;
    /**
     * wifi strength 0...-100
     */
    public int level;
    /**
     * 是否已经选中
     */
    public boolean isSelected;

    /**
     * Puts the stronger signal first: a higher level returns -1, so with levels -40 and -70 the
     * -40 entry sorts first. A null argument sorts after this one, and equal levels tie.
     */
    @Override
    public int compareTo(WifiInfo another) {
        //排序
        if (this == null && another != null) {
            return 1;
        } else if (this != null && another == null) {
            return -1;
        } else if (this == null && another == null) {
            return 0;
        } else if (this.level == another.level) {
            return 0;
        } else if (this.level > another.level) {
            return -1;
        } else {
            return 1;
        }

    }


    /**
     * Two entries are equal only when both SSIDs are non-empty and equal; bssid, level and
     * selection are ignored. An entry with an empty SSID equals nothing, not even itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof WifiInfo) {
            WifiInfo other = (WifiInfo) o;
            if (other == null) return false;
            if (this == null) return false;
            if (!TextUtils.isEmpty(other.ssid) && !TextUtils.isEmpty(this.ssid)) {
                return this.ssid.equals(other.ssid);
            } else return false;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor; isSelected is written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        dest.writeInt(level);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Parcelable.Creator<WifiInfo> CREATOR = new Parcelable.Creator<WifiInfo>() {

        @Override
        public WifiInfo createFromParcel(Parcel source) {
            return new WifiInfo(source);
        }

        @Override
        public WifiInfo[] newArray(int size) {
            return new WifiInfo[size];
        }
    };

    public WifiInfo() {
    }

    /**
     * Reads in the order writeToParcel wrote; any value other than 1 reads as not selected.
     */
    public WifiInfo(Parcel in) {
        this.ssid = in.readString();
        this.bssid = in.readString();
        this.level = in.readInt();
        this.isSelected = in.readInt() == 1;
    }

    @Override
    public String toString() {
        return "[ssid:" + ssid + "bssid:" + bssid + "isSelect:" + isSelected + "]";
    }
}
