/*
 * Carries the result of an automatic location check (whether to locate at once, the Wi-Fi seen and
 * a location type) across Android Parcels. writeToParcel and the Parcel constructor must keep the
 * same order: a byte flag, the nested WifiInfo, then the int type. CREATOR rebuilds instances
 * through that constructor.
 */
package com.garsadex.pocket.workattendance.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.vo.WifiInfo;

/**
 * 自动定位结果
 */
public class AutoLocResult implements Parcelable {
    /**
     * 是否立即定位
     */
    public boolean startLoc;

    public WifiInfo wifiInfo;

    /**
     * 定位类型
     */
    public int locType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 or 0, and the constructor reads any nonzero byte
        // back as true.
        dest.writeByte(this.startLoc ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.wifiInfo, flags);
        dest.writeInt(this.locType);
    }

    public AutoLocResult() {
    }

    protected AutoLocResult(Parcel in) {
        this.startLoc = in.readByte() != 0;
        // Reading with WifiInfo's class loader lets the nested parcelable class be found, and a
        // null wifiInfo written earlier reads back as null.
        this.wifiInfo = in.readParcelable(WifiInfo.class.getClassLoader());
        this.locType = in.readInt();
    }

    public static final Parcelable.Creator<AutoLocResult> CREATOR = new Parcelable.Creator<AutoLocResult>() {
        @Override
        public AutoLocResult createFromParcel(Parcel source) {
            return new AutoLocResult(source);
        }

        @Override
        public AutoLocResult[] newArray(int size) {
            return new AutoLocResult[size];
        }
    };

    @Override
    public String toString() {
        return "AutoLocResult{" +
                "isStartLoc=" + startLoc +
                ", wifiInfo=" + wifiInfo +
                ", locType=" + locType +
                '}';
    }
}
