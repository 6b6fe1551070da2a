/*
 * Holds one location time setting and converts it to and from its protobuf and Parcel forms.
 * getTimePointsOf works out which time points apply on a given day. It checks excluded dates
 * first, then added dates, then the week-day parts, and falls back to the shared timePoints when
 * the matching entry has none of its own. clone copies the lists and clones each part, but shares
 * the time point objects.
 */
package com.garsadex.pocket.worktrack.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.worktrack.PB_WtTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 定位时间（一条上报位置的时间设置）：各时段 timeParts、基础时刻 timePoints 与自定义日期 selfDefineTime。
 */
public class WtLocationTime implements Parcelable, Cloneable {
    /** 服务器上的记录 id */
    public long id;
    public int version;
    public List<WtTimePart> timeParts;
    public List<WtTimePoint> timePoints;
    public WtSelfDefineTime selfDefineTime;

    public WtLocationTime() {
    }

    public static WtLocationTime fromPb(PB_WtTime pb) {
        if (pb == null) {
            return null;
        }
        WtLocationTime t = new WtLocationTime();
        // A missing id or version in the protobuf becomes 0.
        t.id = pb.id == null ? 0 : pb.id;
        t.version = pb.version == null ? 0 : pb.version;
        t.timeParts = WtTimePart.fromPbList(pb.details);
        t.timePoints = WtTimePoint.fromItems(pb.bases);
        t.selfDefineTime = WtSelfDefineTime.fromPb(pb.selfdef_time);
        return t;
    }

    public static List<WtLocationTime> fromPbList(List<PB_WtTime> list) {
        List<WtLocationTime> result = new ArrayList<WtLocationTime>();
        if (list != null) {
            for (PB_WtTime pb : list) {
                WtLocationTime t = fromPb(pb);
                if (t != null) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    public static PB_WtTime toPb(WtLocationTime t) {
        if (t == null) {
            return null;
        }
        PB_WtTime pb = new PB_WtTime();
        // An id of 0 is sent as null, so a round trip keeps it stable: null becomes 0 in fromPb
        // and goes back as null here.
        pb.id = t.id == 0 ? null : t.id;
        // version is always sent, even when it is 0.
        pb.version = t.version;
        pb.details = WtTimePart.toPbList(t.timeParts);
        pb.bases = WtTimePoint.toItems(t.timePoints);
        pb.selfdef_time = WtSelfDefineTime.toPb(t.selfDefineTime);
        return pb;
    }

    /**
     * 该时刻对应的时段，按自定义日期优先：排除日不上报，加班日用其时刻，其余按星期几匹配 timeParts。
     * 返回当天的时刻列表，不需上报时返回 null。
     */
    public List<WtTimePoint> getTimePointsOf(long time) {
        // Truncates to midnight in the device's default time zone; every date check below compares
        // against this day start.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long dayStart = c.getTimeInMillis();
        // An excluded date overrides everything else, even when the same day is also an added date
        // or falls on a week day covered by a part.
        if (selfDefineTime != null) {
            if (selfDefineTime.excludeDates != null) {
                for (Long d : selfDefineTime.excludeDates) {
                    if (d != null && sameDay(d, dayStart)) {
                        return null;
                    }
                }
            }
            if (selfDefineTime.addTimes != null) {
                for (WtSelfDefineAddTime add : selfDefineTime.addTimes) {
                    if (add != null && sameDay(add.date, dayStart)) {
                        // An added date without its own points uses the base timePoints.
                        return add.timePoints != null ? add.timePoints : timePoints;
                    }
                }
            }
        }
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so this gives 0 to 6, and
        // containsDay receives the 0-based value.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK) - 1; // 0 为周日
        if (timeParts != null) {
            // When parts overlap, the first part that contains the day wins.
            for (WtTimePart part : timeParts) {
                if (part != null && part.containsDay(dayOfWeek)) {
                    return part.timePoints != null ? part.timePoints : timePoints;
                }
            }
        }
        // null means nothing covers the day, so no reporting is needed.
        return null;
    }

    private static boolean sameDay(long a, long dayStart) {
        // A range check rather than equality, so a stored date anywhere within the day matches.
        // For example, the instant one millisecond before the next midnight matches, but the next
        // midnight does not.
        return a >= dayStart && a < dayStart + 24L * 60 * 60 * 1000;
    }

    @Override
    public WtLocationTime clone() {
        WtLocationTime c = new WtLocationTime();
        c.id = id;
        c.version = version;
        if (timeParts != null) {
            c.timeParts = new ArrayList<WtTimePart>();
            for (WtTimePart p : timeParts) {
                c.timeParts.add(p == null ? null : p.clone());
            }
        }
        // A new list that holds the same WtTimePoint objects.
        c.timePoints = timePoints == null ? null : new ArrayList<WtTimePoint>(timePoints);
        // Copies the custom dates through protobuf and back; fromPb builds a new exclude list and
        // recomputes type instead of copying it.
        c.selfDefineTime = selfDefineTime == null ? null : WtSelfDefineTime.fromPb(WtSelfDefineTime.toPb(selfDefineTime));
        return c;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so the two must change
     * together.
     */
    protected WtLocationTime(Parcel in) {
        id = in.readLong();
        version = in.readInt();
        timeParts = in.createTypedArrayList(WtTimePart.CREATOR);
        timePoints = in.createTypedArrayList(WtTimePoint.CREATOR);
        selfDefineTime = in.readParcelable(WtSelfDefineTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(version);
        dest.writeTypedList(timeParts);
        dest.writeTypedList(timePoints);
        dest.writeParcelable(selfDefineTime, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtLocationTime> CREATOR = new Creator<WtLocationTime>() {
        @Override
        public WtLocationTime createFromParcel(Parcel in) {
            return new WtLocationTime(in);
        }

        @Override
        public WtLocationTime[] newArray(int size) {
            return new WtLocationTime[size];
        }
    };

    @Override
    public String toString() {
        return "WtLocationTime{id=" + id + ", version=" + version + ", timeParts=" + timeParts
                + ", timePoints=" + timePoints + ", selfDefineTime=" + selfDefineTime + '}';
    }
}
