/*
 * Monthly department statistics for people who have not submitted: stat type 1, an orange
 * background on the first header view, and the "people not wrote" label after the month header.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.View;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 月报未提交统计界面
 */
public class MonthlyReportDepartUnsubmitStatActivity extends MonthlyReportBaseDepartStatActivity {

    @Override
    protected List<View> createHeaderViews() {
        List<View> list = super.createHeaderViews();
        list.get(0).setBackgroundColor(0xFFFF952B);
        return list;
    }

    @Override
    protected int getStatType() {
        return 1;
    }

    @Override
    protected void showTotalCount(int count) {
        super.showTotalCount(count);
        writeStatusView.setText(R.string.people_not_write);
    }

}
