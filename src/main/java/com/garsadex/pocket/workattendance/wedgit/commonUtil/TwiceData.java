/*
 * Holds one day's shift times, either a repeating weekday or a given date, and carries them
 * through a Parcel. Several fields alias the same data. getItems and getWeekDay pick the value to
 * use, and writeToParcel writes only those picked values. The parcel constructor then sets every
 * alias to that one value and one shared list. compareTo, equals and hashCode all go through
 * getWeekDay, so a non-zero date overrides the stored weekday.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 自定义考勤组-一天的上下班时间: 按星期重复的一天 (weekDay, 周一为 0) 或某个指定日期 (date).
 * 各界面对时间条目与星期的叫法不同 (items/repeatItems/repeatTimes/timeItems, weekDay/weekday/dayIndex),
 * 打包时取有值的那个, 解包后都指向同一份. 日历界面为画图把 weekday 改为周日为 0, 故星期不读 weekday.
 */
public class TwiceData implements Parcelable, Comparable<TwiceData> {

    public int weekDay;
    public int weekday;
    public int dayIndex;
    /** 考勤轨迹日历用: Calendar.DAY_OF_WEEK - 1, 周日为 0 */
    public int dayOfWeek;
    public long date;
    public long time;
    public ArrayList<RepeatTimeItem> items;
    public ArrayList<RepeatTimeItem> repeatItems;
    public ArrayList<RepeatTimeItem> repeatTimes;
    public List<RepeatTimeItem> timeItems;

    public TwiceData() {
    }

    protected TwiceData(Parcel in) {
        weekDay = in.readInt();
        // After unparceling, all three weekday names hold the same value.
        dayIndex = weekDay;
        weekday = weekDay;
        date = in.readLong();
        time = in.readLong();
        // One list object is shared by all four item fields, so a change made through one is seen
        // through all.
        ArrayList<RepeatTimeItem> list = in.createTypedArrayList(RepeatTimeItem.CREATOR);
        items = list;
        repeatItems = list;
        repeatTimes = list;
        timeItems = list;
    }

    /** 有值的时间条目 */
    public ArrayList<RepeatTimeItem> getItems() {
        if (items != null) {
            return items;
        }
        if (repeatItems != null) {
            return repeatItems;
        }
        if (repeatTimes != null) {
            return repeatTimes;
        }
        // timeItems may be any List; a non-ArrayList is copied into a new ArrayList, so changes to
        // the result do not reach timeItems.
        return timeItems == null || timeItems instanceof ArrayList ? (ArrayList<RepeatTimeItem>) timeItems
                : new ArrayList<RepeatTimeItem>(timeItems);
    }

    /** 周一为 0 的星期; 有日期的按日期算 */
    public int getWeekDay() {
        if (date != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            // Converts Calendar's Sunday=1 to Saturday=7 scale to Monday=0, using the default time
            // zone: Monday 2 gives 0, Saturday 7 gives 5, Sunday gives 6.
            return day == Calendar.SUNDAY ? 6 : day - 2;
        }
        // A zero weekDay falls back to dayIndex: weekDay 0 with dayIndex 3 gives 3. The field
        // weekday is never read.
        return weekDay != 0 ? weekDay : dayIndex;
    }

    /** 先按日期, 再按星期排 */
    @Override
    public int compareTo(TwiceData o) {
        if (date != o.date) {
            // Undated entries have date 0, so they sort before any entry with a positive date.
            return date < o.date ? -1 : 1;
        }
        return getWeekDay() - o.getWeekDay();
    }

    /** 同一星期且时间相同 (日期不比, 调用处另比) */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TwiceData)) {
            return false;
        }
        TwiceData d = (TwiceData) o;
        if (getWeekDay() != d.getWeekDay()) {
            return false;
        }
        ArrayList<RepeatTimeItem> a = getItems();
        ArrayList<RepeatTimeItem> b = d.getItems();
        // A null list and an empty list count as equal in either order; otherwise the lists are
        // compared element by element.
        return a == null ? b == null || b.isEmpty() : a.equals(b) || (a.isEmpty() && b == null);
    }

    @Override
    public int hashCode() {
        // Hashes only the weekday, which equals also requires to match, so equal objects get equal
        // hashes.
        return getWeekDay();
    }

    public TwiceData copy() {
        TwiceData d = new TwiceData();
        d.weekDay = weekDay;
        d.dayIndex = dayIndex;
        d.dayOfWeek = dayOfWeek;
        d.weekday = weekday;
        d.date = date;
        d.time = time;
        // Copies the picked list into one new list shared by all four names, even if the source
        // kept separate lists.
        ArrayList<RepeatTimeItem> src = getItems();
        // With no items, all four item fields of the copy stay null.
        if (src != null) {
            ArrayList<RepeatTimeItem> list = new ArrayList<RepeatTimeItem>();
            for (RepeatTimeItem item : src) {
                list.add(item == null ? null : item.copy());
            }
            d.items = list;
            d.repeatItems = list;
            d.repeatTimes = list;
            d.timeItems = list;
        }
        return d;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes the picked weekday, so a dated entry writes the weekday derived from its date;
        // dayOfWeek is not written and reads back as 0.
        out.writeInt(getWeekDay());
        out.writeLong(date);
        out.writeLong(time);
        // A null list is written as a marker that reads back as a null list.
        out.writeTypedList(getItems());
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<TwiceData> CREATOR = new Parcelable.Creator<TwiceData>() {
        @Override
        public TwiceData createFromParcel(Parcel in) {
            return new TwiceData(in);
        }

        @Override
        public TwiceData[] newArray(int size) {
            return new TwiceData[size];
        }
    };
}
