/*
 * Parcelable model of the date selection page: seven day entries plus the self-defined time that
 * travels with them. The create methods start from createFromItem, so every day first gets the
 * item view's current time points. They then mark days selected, either by default (Monday to
 * Friday) or from an existing location time. Write and read order in the Parcel methods must
 * match.
 */
package com.garsadex.pocket.worktrack.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.wedgit.WorkTrackTimeItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一周七天(周一到周日)的选择情况，用于定位时间的日期选择页面。
 */
public class WtSelectDateLineVo implements Parcelable {
    /**
     * The factory methods fill this with seven entries, day 1 (Monday) to 7 (Sunday), in that
     * order. The Parcel constructor restores whatever was written.
     */
    public List<WtSelectDateVo> dates = new ArrayList<WtSelectDateVo>();
    /** 定位时间中的自定义时段，随日期选择一同带回 */
    public WtSelfDefineTime selfDefineTime;

    public WtSelectDateLineVo() {
    }

    /**
     * 七天都未选中，各带时间项当前的时间点
     */
    public static WtSelectDateLineVo createFromItem(WorkTrackTimeItemView itemView) {
        WtSelectDateLineVo line = new WtSelectDateLineVo();
        for (int day = 1; day <= 7; day++) {
            WtSelectDateVo date = new WtSelectDateVo(day);
            // Each day takes the result of its own getTimePoints call.
            date.timePoints = itemView.getTimePoints();
            line.dates.add(date);
        }
        return line;
    }

    /**
     * 新建定位时间的默认日期：周一到周五选中，用时间项当前的时间点
     */
    public static WtSelectDateLineVo create(WorkTrackTimeItemView itemView) {
        WtSelectDateLineVo line = createFromItem(itemView);
        for (WtSelectDateVo date : line.dates) {
            // Days 1 to 5 are selected; 6 (Saturday) and 7 (Sunday) are not.
            date.selected = date.day <= 5;
        }
        return line;
    }

    /**
     * 由已有的定位时间得出各天的选择：在某时段内的天选中；时间点与其基础时刻不同的天为自定义时间，其余的天用时间项当前的时间点。
     */
    public static WtSelectDateLineVo create(WtLocationTime locationTime, WorkTrackTimeItemView itemView) {
        WtSelectDateLineVo line = createFromItem(itemView);
        if (locationTime == null) {
            return line;
        }
        // selfDefineTime is taken even when timeParts is null.
        line.selfDefineTime = locationTime.selfDefineTime;
        if (locationTime.timeParts == null) {
            return line;
        }
        for (WtSelectDateVo date : line.dates) {
            // 时段中周日记为 0
            int dayOfWeek = date.day == 7 ? 0 : date.day;
            for (WtTimePart part : locationTime.timeParts) {
                // The first part that contains the day decides for it; the break skips later
                // parts.
                if (part == null || !part.containsDay(dayOfWeek)) {
                    continue;
                }
                date.selected = true;
                // A part whose pairs match the overall timePoints keeps the item view's points and
                // is not custom. For example, base 09:00-18:00 with a part of
                // 09:00-12:00,13:00-18:00 makes that day custom and configured, with the part's
                // points.
                if (part.timePoints != null
                        && !WorkTrackFormatter.isSameTimePoints(part.timePoints, locationTime.timePoints)) {
                    date.customTime = true;
                    date.configured = true;
                    date.timePoints = part.timePoints;
                }
                break;
            }
        }
        return line;
    }

    protected WtSelectDateLineVo(Parcel in) {
        // Reads in the same order writeToParcel writes: dates, then selfDefineTime.
        dates = in.createTypedArrayList(WtSelectDateVo.CREATOR);
        selfDefineTime = in.readParcelable(WtSelfDefineTime.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(dates);
        dest.writeParcelable(selfDefineTime, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WtSelectDateLineVo> CREATOR = new Creator<WtSelectDateLineVo>() {
        @Override
        public WtSelectDateLineVo createFromParcel(Parcel in) {
            return new WtSelectDateLineVo(in);
        }

        @Override
        public WtSelectDateLineVo[] newArray(int size) {
            return new WtSelectDateLineVo[size];
        }
    };
}
