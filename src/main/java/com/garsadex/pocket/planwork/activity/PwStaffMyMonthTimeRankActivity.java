/*
 * Lists the staff member's own month records. It uses period type 1 for the record query and the
 * detail screen, and each row is drawn by MonthRankRenderer with a final argument of 2.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.render.MonthRankRenderer;
import com.garsadex.procuratorate.R;

public class PwStaffMyMonthTimeRankActivity extends PwStaffMyBaseListActivity {

    @Override
    public String getTitleText() {
        return getString(R.string.planwork_staff_use_my_month_list);
    }

    @Override
    protected int getPeriodType() {
        return 1;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
        return MonthRankRenderer.getView(this, getDataList(), position, convertView, parent, mInflater, 2);
    }
}
