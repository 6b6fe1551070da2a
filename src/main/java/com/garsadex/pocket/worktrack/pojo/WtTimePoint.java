/*
 * Holds one indexed, typed time value and converts it both ways between WtTimePoint and the
 * protobuf time item, singly or as lists. It can also travel in an Android Parcel, and clone
 * returns a field-by-field copy.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间点
 */
public class WtTimePoint implements Parcelable, Cloneable {

    @SerializedName("index")
    public int index;

    @SerializedName("type")
    public int type;

    @SerializedName("time")
    public long time;

    /**
     * Delegates to copy. Because all three fields are primitives, the shallow Object.clone copy is
     * fully independent of the source.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "WtTimePoint{" +
                "index=" + index +
                ", type=" + type +
                ", time=" + time +
                '}';
    }

    protected WtTimePoint copy() throws CloneNotSupportedException {
        return (WtTimePoint) super.clone();
    }

    /**
     * Returns null for null or empty input and skips null entries, so a list holding only nulls
     * yields an empty list.
     */
    public static List<WtTimePoint> fromItems(List<PB_WtTimeItem> items) {
        if (items != null && items.size() > 0) {
            List<WtTimePoint> list = new ArrayList<WtTimePoint>();
            for (PB_WtTimeItem item : items) {
                WtTimePoint timePoint = fromItem(item);
                if (timePoint != null) {
                    list.add(timePoint);
                }
            }
            return list;
        }
        return null;
    }

    /**
     * Follows the same rules as fromItems in the other direction: null for null or empty input,
     * and null entries dropped.
     */
    public static List<PB_WtTimeItem> toItems(List<WtTimePoint> times) {
        if (times != null && times.size() > 0) {
            List<PB_WtTimeItem> list = new ArrayList<PB_WtTimeItem>();
            for (WtTimePoint p : times) {
                PB_WtTimeItem item = toItem(p);
                if (item != null) {
                    list.add(item);
                }
            }
            return list;
        }
        return null;
    }

    public static WtTimePoint fromItem(PB_WtTimeItem item) {
        if (item == null) {
            return null;
        }
        WtTimePoint point = new WtTimePoint();
        // Each absent field stays 0.
        if (item.index != null) {
            point.index = item.index;
        }
        if (item.type != null) {
            point.type = item.type;
        }
        if (item.time != null) {
            point.time = item.time;
        }

        return point;
    }

    public static PB_WtTimeItem toItem(WtTimePoint p) {
        if (p == null) {
            return null;
        }
        PB_WtTimeItem item = new PB_WtTimeItem();
        // All three fields are always set, so a field that was absent before fromItem comes back
        // as an explicit 0 after a round trip.
        item.index = p.index;
        item.type = p.type;
        item.time = p.time;

        return item;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (index, type, then time) must match the reads in the Parcel constructor.
        // Changing one side alone mixes up the values.
        dest.writeInt(this.index);
        dest.writeInt(this.type);
        dest.writeLong(this.time);
    }

    public WtTimePoint() {
    }

    protected WtTimePoint(Parcel in) {
        this.index = in.readInt();
        this.type = in.readInt();
        this.time = in.readLong();
    }

    public static final Parcelable.Creator<WtTimePoint> CREATOR = new Parcelable.Creator<WtTimePoint>() {
        public WtTimePoint createFromParcel(Parcel source) {
            return new WtTimePoint(source);
        }

        public WtTimePoint[] newArray(int size) {
            return new WtTimePoint[size];
        }
    };
}
