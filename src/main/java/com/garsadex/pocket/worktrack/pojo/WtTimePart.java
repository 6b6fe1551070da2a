/*
 * Represents one span of a location schedule: the weekdays it applies to and its list of time
 * points. It is converted to and from PB_WtTimeDetail singly or in lists, and copied through a
 * Parcel or clone. The list converters skip null entries, so their output may be shorter than the
 * input but is never null. fromPb derives type from the point count instead of reading it, and
 * toPb carries only id, days and items.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.worktrack.PB_WtTimeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位时间中的一段：在 days（星期几，0 为周日）这几天的 timePoints 时刻之间上报位置。
 */
public class WtTimePart implements Parcelable, Cloneable {
    public long id;
    /** 时段类型（单时段/两时段） */
    public int type;
    public List<Integer> days;
    public List<WtTimePoint> timePoints;

    public WtTimePart() {
    }

    /**
     * A null detail gives null; a missing id becomes 0 and missing days an empty list, and the
     * days are copied into a new list so edits here do not touch the protobuf's list.
     */
    public static WtTimePart fromPb(PB_WtTimeDetail detail) {
        if (detail == null) {
            return null;
        }
        WtTimePart part = new WtTimePart();
        part.id = detail.id == null ? 0 : detail.id;
        part.days = detail.days == null ? new ArrayList<Integer>() : new ArrayList<Integer>(detail.days);
        part.timePoints = WtTimePoint.fromItems(detail.items);
        // More than two points marks the part as type 1: four points give 1, while two points or a
        // null list give 0.
        part.type = part.timePoints != null && part.timePoints.size() > 2 ? 1 : 0;
        return part;
    }

    public static List<WtTimePart> fromPbList(List<PB_WtTimeDetail> details) {
        List<WtTimePart> list = new ArrayList<WtTimePart>();
        if (details != null) {
            for (PB_WtTimeDetail d : details) {
                WtTimePart p = fromPb(d);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static PB_WtTimeDetail toPb(WtTimePart part) {
        if (part == null) {
            return null;
        }
        PB_WtTimeDetail detail = new PB_WtTimeDetail();
        // An id of 0 is sent as null, which fromPb reads back as 0 again.
        detail.id = part.id == 0 ? null : part.id;
        // The days list is shared with the returned detail, not copied.
        detail.days = part.days;
        detail.items = WtTimePoint.toItems(part.timePoints);
        return detail;
    }

    public static List<PB_WtTimeDetail> toPbList(List<WtTimePart> parts) {
        List<PB_WtTimeDetail> list = new ArrayList<PB_WtTimeDetail>();
        if (parts != null) {
            for (WtTimePart p : parts) {
                PB_WtTimeDetail d = toPb(p);
                if (d != null) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    /** 当天（星期几，0 为周日）是否在本时段内 */
    public boolean containsDay(int dayOfWeek) {
        return days != null && days.contains(dayOfWeek);
    }

    @Override
    public WtTimePart clone() {
        WtTimePart c = new WtTimePart();
        c.id = id;
        c.type = type;
        c.days = days == null ? null : new ArrayList<Integer>(days);
        if (timePoints != null) {
            c.timePoints = new ArrayList<WtTimePoint>();
            for (WtTimePoint p : timePoints) {
                WtTimePoint q = new WtTimePoint();
                q.index = p.index;
                q.type = p.type;
                q.time = p.time;
                c.timePoints.add(q);
            }
        }
        return c;
    }

    /**
     * Read order must mirror writeToParcel: id, type, days, then the typed point list through
     * WtTimePoint.CREATOR.
     */
    protected WtTimePart(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        days = new ArrayList<Integer>();
        in.readList(days, Integer.class.getClassLoader());
        timePoints = in.createTypedArrayList(WtTimePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeList(days);
        dest.writeTypedList(timePoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtTimePart> CREATOR = new Creator<WtTimePart>() {
        @Override
        public WtTimePart createFromParcel(Parcel in) {
            return new WtTimePart(in);
        }

        @Override
        public WtTimePart[] newArray(int size) {
            return new WtTimePart[size];
        }
    };

    @Override
    public String toString() {
        return "WtTimePart{id=" + id + ", type=" + type + ", days=" + days + ", timePoints=" + timePoints + '}';
    }
}
