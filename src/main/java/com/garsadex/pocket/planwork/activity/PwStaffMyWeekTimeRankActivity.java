/*
 * Lists one person's shifts week by week: period type 0 selects weekly periods, and rows are drawn
 * by WeekRankRenderer.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.render.WeekRankRenderer;
import com.garsadex.procuratorate.R;

/**
 * 个人周排班显示列表页
 */
public class PwStaffMyWeekTimeRankActivity extends PwStaffMyBaseListActivity {
    @Override
    public String getTitleText() {
        return this.getString(R.string.planwork_staff_use_my_week_list);
    }

    @Override
    protected int getPeriodType() {
        // 0 is the week period; the month table page uses 1 for month.
        return 0;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater l) {
        return WeekRankRenderer.getView(this, getDataList(), position, convertView, parent, l, 2);
    }
}
