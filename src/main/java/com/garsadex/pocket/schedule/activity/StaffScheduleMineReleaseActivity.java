/*
 * Shows list type 1 of StaffScheduleBaseListActivity. After a create or detail result it tags the
 * intent with extra_from_create and passes it on as its own RESULT_OK result. Its background
 * colors follow the validity of the first and last rows.
 */
package com.garsadex.pocket.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.procuratorate.R;

/**
 * 员工已发布日程
 */
public class StaffScheduleMineReleaseActivity extends StaffScheduleBaseListActivity {

    public String getLogTag() {
        return "StaffScheduleMineReleaseActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.staff_schedule_mine_release_title);
    }


    @Override
    public String getEmptyText() {
        return getString(R.string.staff_schedule_mine_released_no_data);
    }

    @Override
    public int getListType() {
        return 1;
    }

    @Override
    protected void onCreateResult(Intent intent) {
        super.onCreateResult(intent);
        // The tag is added after super has handled the intent; StaffScheduleMainListActivity reads
        // it to pick onCreateResult, while onDetailResult below uses from_detail.
        intent.putExtra("extra_from_create", "from_create");
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onDetailResult(Intent intent) {
        super.onDetailResult(intent);
        intent.putExtra("extra_from_create", "from_detail");
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void updateBackgroundColors() {
        // An empty list whitens everything. Row 0's validity picks the header color, and the last
        // row's picks the list, footer and bottom colors. For example, with three rows where only
        // the last is invalid, the header stays white and the area below takes the invalid item
        // color.
        int dataCount = getCount2();
        if (dataCount == 0) {// 无数据,空白颜色
            setListBackgroundColor(Color.WHITE);
            setFooterBackgroundColor(Color.WHITE);
            setBottomBackgroundColor(Color.WHITE);
        } else {
            if (((ScheduleVo) getItem2(0)).valid) {
                // 最新一条有效，空白颜色
                setHeaderColor2(Color.WHITE);
            } else {
                int color = getResources().getColor(R.color.staff_sc_invalide_item_bg_color);
                setHeaderColor2(color);
            }
            if (((ScheduleVo) getItem2(dataCount - 1)).valid) {
                // 最后一条有效，空白颜色
                setListBackgroundColor(Color.WHITE);
                setFooterBackgroundColor(Color.WHITE);
                setBottomBackgroundColor(Color.WHITE);
            } else {
                int color = getResources().getColor(R.color.staff_sc_invalide_item_bg_color);
                setListBackgroundColor(color);
                setFooterBackgroundColor(color);
                setBottomBackgroundColor(color);
            }
        }
    }
}
