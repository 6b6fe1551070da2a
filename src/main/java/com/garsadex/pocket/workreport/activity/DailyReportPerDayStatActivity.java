/*
 * Daily report statistics for a single day, built on the period statistics base. createHeaderViews
 * inflates one header and keeps its text views. showTotalCount later fills those views with the
 * month and day of startTime and the total, so the header must exist before a count is shown. The
 * empty-state button opens the daily report check screen for the same day.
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
 * 日报按天提交统计
 */
public class DailyReportPerDayStatActivity extends WrkReportPeriodStatActivity {

    private TextView dateUpperView;
    private TextView dateLowerView;
    private TextView totalView;
    private TextView typeView;

    @Override
    protected WrkReport.ReportType getReportType() {
        return WrkReport.ReportType.DAILY;
    }

    @Override
    protected void showTotalCount(int totalCount) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        dateUpperView.setText(sdf.format(startTime));
        // The date is split across two views, month and year above and the day below, both in the
        // app's time zone.
        SimpleDateFormat daySdf = new SimpleDateFormat(getString(R.string.date_format_day));
        daySdf.setTimeZone(TimeUtils.getTimeZone());
        dateLowerView.setText(daySdf.format(startTime));
        // The count is shown as plain text, because setText with an int would be read as a
        // resource id.
        totalView.setText("" + totalCount);
        typeView.setText(R.string.person_submited_daily_report);
    }

    @Override
    public int getEmptyButtonText() {
        return R.string.report_all_daily_review;
    }

    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.daily_report_per_day_stat, this,
                ImageButton.class, R.drawable.new_back_btn);
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.WorkReportIntents.startWrkReportCheck(DailyReportPerDayStatActivity.this, startTime,
                        WrkReport.ReportType.DAILY);
            }
        };
    }

    @Override
    protected List<View> createHeaderViews() {
        // Passing the list as the parent with false gives the header list layout params without
        // attaching it here.
        View header = LayoutInflater.from(this).inflate(R.layout.header_weekly_period_stat, contentListView, false);
        List<View> vl = new ArrayList<View>();
        vl.add(header);
        dateUpperView = (TextView) header.findViewById(R.id.tv_time_upper);
        dateLowerView = (TextView) header.findViewById(R.id.tv_time_under);
        totalView = (TextView) header.findViewById(R.id.tv_total_of);
        typeView = (TextView) header.findViewById(R.id.tv_what_type_of_report);
        return vl;
    }
}
