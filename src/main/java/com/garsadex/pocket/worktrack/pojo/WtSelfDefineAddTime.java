/*
 * One added date with its own time points, convertible to and from protobuf lists and Parcels.
 * Both list converters skip null entries, so the output can be shorter than the input, and they
 * return an empty list for null input.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.worktrack.PB_WtSelfDefineAddTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义加班日：date 这一天按 timePoints 上报位置。
 */
public class WtSelfDefineAddTime implements Parcelable {
    public long date;
    public List<WtTimePoint> timePoints;

    public WtSelfDefineAddTime() {
    }

    public static List<WtSelfDefineAddTime> fromPbList(List<PB_WtSelfDefineAddTime> list) {
        List<WtSelfDefineAddTime> result = new ArrayList<WtSelfDefineAddTime>();
        if (list != null) {
            for (PB_WtSelfDefineAddTime pb : list) {
                if (pb != null) {
                    WtSelfDefineAddTime t = new WtSelfDefineAddTime();
                    // A missing date becomes 0.
                    t.date = pb.date == null ? 0 : pb.date;
                    t.timePoints = WtTimePoint.fromItems(pb.items);
                    result.add(t);
                }
            }
        }
        return result;
    }

    public static List<PB_WtSelfDefineAddTime> toPbList(List<WtSelfDefineAddTime> list) {
        List<PB_WtSelfDefineAddTime> result = new ArrayList<PB_WtSelfDefineAddTime>();
        if (list != null) {
            for (WtSelfDefineAddTime t : list) {
                if (t != null) {
                    PB_WtSelfDefineAddTime pb = new PB_WtSelfDefineAddTime();
                    pb.date = t.date;
                    pb.items = WtTimePoint.toItems(t.timePoints);
                    result.add(pb);
                }
            }
        }
        return result;
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected WtSelfDefineAddTime(Parcel in) {
        date = in.readLong();
        timePoints = in.createTypedArrayList(WtTimePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date);
        // A null list is written so that createTypedArrayList reads it back as null.
        dest.writeTypedList(timePoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtSelfDefineAddTime> CREATOR = new Creator<WtSelfDefineAddTime>() {
        @Override
        public WtSelfDefineAddTime createFromParcel(Parcel in) {
            return new WtSelfDefineAddTime(in);
        }

        @Override
        public WtSelfDefineAddTime[] newArray(int size) {
            return new WtSelfDefineAddTime[size];
        }
    };

    @Override
    public String toString() {
        return "WtSelfDefineAddTime{date=" + date + ", timePoints=" + timePoints + '}';
    }
}
