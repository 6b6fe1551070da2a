/*
 * Department weekly stat for people who submitted: stat type 0, a dark first header, and the
 * people-wrote label set after the inherited weekly heading; createHeaderViews needs the parent to
 * return at least one view.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.View;

import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 部门周报提交过的统计展示
 */
public class WeeklyReportDepartSubmitActivity extends WeeklyReportBaseDepartStatActivity {

    @Override
    protected List<View> createHeaderViews() {
        List<View> vl = super.createHeaderViews();
        vl.get(0).setBackgroundColor(0xff2b2e40);
        return vl;
    }

    @Override
    protected int getStatType() {
        return 0;
    }

    @Override
    protected void showTotalCount(int totalCount) {
        super.showTotalCount(totalCount);
        writeStatusView.setText(R.string.people_write);
    }
}
