/*
 * Holds the child views of one location-time list row and of each time part placed inside it. Each
 * holder looks up its views once, in its constructor, and keeps them in final fields. Neither
 * holder changes the views it keeps.
 */
package com.garsadex.pocket.worktrack.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 定位时间列表行的视图持有者：一行是一个容器，容器里每个时段一个子项。
 */
public class LocationTimeHolders {

    /** 列表行（item_work_track_location_time） */
    public static class ContainerHolder {
        public final LinearLayout containerLayout;

        public ContainerHolder(View view) {
            // The cast requires the view with this id to be a LinearLayout, or it throws
            // ClassCastException. If the id is not under the given view, findViewById returns null
            // and that null is stored.
            containerLayout = (LinearLayout) view.findViewById(R.id.ll_location_time_container);
        }
    }

    /** 一个时段（item_work_track_select_location_time_item）：星期、上下班时刻、分隔线和编辑/选中图标 */
    public static class TimePartHolder {
        public final TextView dateText;
        public final LinearLayout firstRowLayout;
        public final TextView firstOnText;
        public final TextView firstOffText;
        public final LinearLayout secondRowLayout;
        public final TextView secondOnText;
        public final TextView secondOffText;
        public final ImageView checkView;
        public final ImageView editView;
        public final View itemDivider;
        public final View lastDivider;
        public final View customDivider;

        /**
         * Each lookup searches only inside the given view, so it must be an inflated time-part
         * item. The three dividers are kept as plain View and need no cast.
         */
        public TimePartHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.tv_time_part_date);
            firstRowLayout = (LinearLayout) view.findViewById(R.id.ll_time_part_first_row);
            firstOnText = (TextView) view.findViewById(R.id.tv_time_part_first_on);
            firstOffText = (TextView) view.findViewById(R.id.tv_time_part_first_off);
            secondRowLayout = (LinearLayout) view.findViewById(R.id.ll_time_part_second_row);
            secondOnText = (TextView) view.findViewById(R.id.tv_time_part_second_on);
            secondOffText = (TextView) view.findViewById(R.id.tv_time_part_second_off);
            checkView = (ImageView) view.findViewById(R.id.iv_time_part_check);
            editView = (ImageView) view.findViewById(R.id.iv_time_part_edit);
            itemDivider = view.findViewById(R.id.v_time_part_item_divider);
            lastDivider = view.findViewById(R.id.v_time_part_last_divider);
            customDivider = view.findViewById(R.id.v_time_part_custom_divider);
        }
    }
}
