/*
 * Monthly department statistics for people who have submitted: stat type 0, a dark background on
 * the first header view, and the "people wrote" label set after the shared month header.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.View;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 月报按部门已提交统计界面
 */
public class MonthlyReportDepartSubmitStatActivity extends MonthlyReportBaseDepartStatActivity {


    @Override
    protected List<View> createHeaderViews() {
        List<View> list = super.createHeaderViews();
        list.get(0).setBackgroundColor(0xFF2B2E40);
        return list;
    }

    @Override
    protected int getStatType() {
        return 0;
    }

    @Override
    protected void showTotalCount(int count) {
        super.showTotalCount(count);
        writeStatusView.setText(R.string.people_write);
    }
}
