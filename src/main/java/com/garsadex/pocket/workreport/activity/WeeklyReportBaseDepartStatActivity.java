/*
 * Shared weekly layer for the department submitted and unsubmitted stat screens: after the parent
 * handles the count, it shows startTime as month-year plus week-of-month in the app time zone, and
 * gives the WEEKLY ordinal as report type.
 */
package com.garsadex.pocket.workreport.activity;

import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;

/**
 * 周报部门统计抽象类 (部门提交、部门未提交统计的父类)
 */
public abstract class WeeklyReportBaseDepartStatActivity extends WrkReportBaseDepartStatActivity {

    @Override
    protected void showTotalCount(int totalCount) {
        super.showTotalCount(totalCount);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        timeView.setText(sdf.format(startTime) + TimeUtils.formatWeekOfMonthDefault(startTime));
        reportTypeView.setText(R.string.weekly_report);
    }

    @Override
    protected int getReportTypeOrdinal() {
        return WrkReport.ReportType.WEEKLY.ordinal();
    }
}
