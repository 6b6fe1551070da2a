/*
 * Pairs a user pid with a time-segment record id, converts the pair into protobuf user-time
 * messages, and can pass it through an Android Parcel.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.worktrack.PB_WtUserTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户某一个时间段id
 */
public class WtUserTime implements Parcelable {

    // 用户标识
    public long pid;

    // 时间段id
    public long recordId;

    /**
     * Returns null for null or empty input, and null entries are dropped.
     */
    public static List<PB_WtUserTime> toProtoList(List<WtUserTime> times) {
        if (times != null && times.size() > 0) {
            List<PB_WtUserTime> list = new ArrayList<PB_WtUserTime>();
            for (WtUserTime t : times) {
                PB_WtUserTime dst = toProto(t);
                if (dst != null) {
                    list.add(dst);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Returns null for a null source. Both fields are always set, including zeros.
     */
    public static PB_WtUserTime toProto(WtUserTime src) {
        if (src == null) {
            return null;
        }
        PB_WtUserTime dst = new PB_WtUserTime();
        dst.pid = src.pid;
        // recordId goes into the message's id field.
        dst.id = src.recordId;

        return dst;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes pid, then recordId. The Parcel constructor must read them in this same order.
        dest.writeLong(this.pid);
        dest.writeLong(this.recordId);
    }

    public WtUserTime() {
    }

    protected WtUserTime(Parcel in) {
        this.pid = in.readLong();
        this.recordId = in.readLong();
    }

    public static final Parcelable.Creator<WtUserTime> CREATOR = new Parcelable.Creator<WtUserTime>() {
        public WtUserTime createFromParcel(Parcel source) {
            return new WtUserTime(source);
        }

        public WtUserTime[] newArray(int size) {
            return new WtUserTime[size];
        }
    };
}
