/*
 * Weekly per-week submission stats screen built on the period stat parent: it supplies the WEEKLY
 * type, its own title bar and a single inflated header whose four text views are cached in fields.
 * showTotalCount writes the month-year of startTime, a week title, the count and a label into
 * those fields, so createHeaderViews must run before it or the fields are still null. The
 * empty-state button opens the weekly report check screen for the same startTime.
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
 * 周报按周提交统计
 */
public class WeeklyReportPerWeekStatActivity extends WrkReportPeriodStatActivity {

    private TextView dateUpperView;
    private TextView dateLowerView;
    private TextView totalView;
    private TextView typeView;

    @Override
    protected WrkReport.ReportType getReportType() {
        return (WrkReport.ReportType.WEEKLY);
    }

    @Override
    protected void initExtraViews() {
    }

    @Override
    protected void showTotalCount(int totalCount) {
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        dateUpperView.setText(sdf.format(startTime));
        dateLowerView.setText(TimeUtils.formatWeekTitle(startTime));
        // Concatenating with an empty string turns the int into text; passing the int alone to
        // setText would be taken as a string resource id.
        totalView.setText("" + totalCount);
        typeView.setText(R.string.person_submited_weekly_report);
    }

    @Override
    public int getEmptyButtonText() {
        return R.string.report_all_weekly_review;
    }

    @Override
    protected void createTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.weekly_report_per_week_stat, this,
                ImageButton.class, R.drawable.new_back_btn);
    }

    @Override
    protected View.OnClickListener getEmptyButtonListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.WorkReportIntents.startWrkReportCheck(WeeklyReportPerWeekStatActivity.this, startTime,
                        WrkReport.ReportType.WEEKLY);
            }
        };
    }

    @Override
    protected List<View> createHeaderViews() {
        // Inflated with listView as parent only for layout params; attachToRoot false leaves it
        // unattached so it can be returned in the list.
        View header = LayoutInflater.from(WeeklyReportPerWeekStatActivity.this).inflate(R.layout.header_weekly_period_stat, listView,
                false);

        List<View> vl = new ArrayList<View>();
        vl.add(header);

        dateUpperView = (TextView) header.findViewById(R.id.tv_time_upper);
        dateLowerView = (TextView) header.findViewById(R.id.tv_time_under);
        totalView = (TextView) header.findViewById(R.id.tv_total_of);
        typeView = (TextView) header.findViewById(R.id.tv_what_type_of_report);

        return vl;
    }
}
