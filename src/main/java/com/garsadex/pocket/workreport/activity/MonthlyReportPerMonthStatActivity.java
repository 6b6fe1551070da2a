/*
 * Shows the monthly-report review for a single month, with a header giving the year, the month
 * number and how many people submitted. createHeaderViews inflates that header and keeps its text
 * views, which showTotalCount then fills from startTime and the count. Those views are assigned
 * only in createHeaderViews, so it must run before showTotalCount. When the list is empty, its
 * button opens the monthly check screen for startTime.
 */
package com.garsadex.pocket.workreport.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 月报总体回顾-每月统计界面
 */
public class MonthlyReportPerMonthStatActivity extends WrkReportPeriodStatActivity {

    private TextView yearView;
    private TextView monthView;
    private TextView unitView;
    private TextView totalView;
    private TextView typeView;

    @Override
    protected WrkReport.ReportType getReportType() {
        return WrkReport.ReportType.MONTHLY;
    }

    @Override
    protected void showTotalCount(int count) {
        // Year and month are formatted separately, in the app's time zone rather than the
        // device's, so they go to the header's upper line and its large line; a startTime near a
        // month boundary shows the month of that zone.
        SimpleDateFormat yearSdf = new SimpleDateFormat(getString(R.string.date_format_year));
        yearSdf.setTimeZone(TimeUtils.getTimeZone());
        yearView.setText(yearSdf.format(startTime));

        SimpleDateFormat monthSdf = new SimpleDateFormat(getString(R.string.M));
        monthSdf.setTimeZone(TimeUtils.getTimeZone());
        monthView.setText(monthSdf.format(startTime));

        unitView.setText(R.string.unit_month);
        // Concatenating with an empty string turns the count into text, so 12 is shown as "12".
        totalView.setText("" + count);
        typeView.setText(R.string.person_submited_monthly_report);
    }

    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.monthly_report_per_month_stat, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn));
    }

    @Override
    protected List<View> createHeaderViews() {
        List<View> views = new ArrayList<View>();
        // Inflating against contentListView with attachToRoot false gives the header the list's
        // layout parameters without attaching it here; the header is returned to the caller in a
        // one-item list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_normal_period_stat, contentListView, false);
        views.add(headerView);
        yearView = (TextView) headerView.findViewById(R.id.tv_time_upper);
        monthView = (TextView) headerView.findViewById(R.id.tv_time_under_large);
        unitView = (TextView) headerView.findViewById(R.id.tv_time_under_small);
        totalView = (TextView) headerView.findViewById(R.id.tv_total_of);
        typeView = (TextView) headerView.findViewById(R.id.tv_what_type_of_report);
        return views;
    }

    /**
     * The header from createHeaderViews is the only extra content, so nothing is added here.
     */
    @Override
    protected void initExtraViews() {
    }

    @Override
    public int getEmptyButtonText() {
        return R.string.report_all_monthly_review;
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check screen opens for the same startTime shown in the header, limited to
                // monthly reports.
                AppRouter.WorkReportIntents.startWrkReportCheck(MonthlyReportPerMonthStatActivity.this, startTime, WrkReport.ReportType.MONTHLY);
            }
        };
    }
}
