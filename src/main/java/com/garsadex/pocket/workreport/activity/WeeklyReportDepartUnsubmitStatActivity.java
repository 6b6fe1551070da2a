/*
 * Department weekly stat for people who have not submitted: stat type 1, an orange first header,
 * and the people-not-written label set after the inherited weekly heading; the parent's header
 * list must not be empty.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.View;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 部门周报未提交过的统计展示
 */
public class WeeklyReportDepartUnsubmitStatActivity extends WeeklyReportBaseDepartStatActivity {

    @Override
    protected List<View> createHeaderViews() {
        List<View> vl = super.createHeaderViews();
        vl.get(0).setBackgroundColor(0xffff952b);
        return vl;
    }

    @Override
    protected int getStatType() {
        return 1;
    }

    @Override
    protected void showTotalCount(int totalCount) {
        super.showTotalCount(totalCount);
        writeStatusView.setText(R.string.people_not_write);
    }
}
