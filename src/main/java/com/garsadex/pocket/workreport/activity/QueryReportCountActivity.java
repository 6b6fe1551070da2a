/*
 * Entry screen that offers daily, weekly and monthly report statistics and opens each with a time
 * range worked out from today.
 */
package com.garsadex.pocket.workreport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

/**
 * 工作汇报统计入口: 日报(本月每天)、周报(本周)、月报(本月)的提交统计.
 */
public class QueryReportCountActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * One day in milliseconds, used for the week's end.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkreport_simple_list);
        TitleBar.create(this, this, this, this, R.string.wrk_report_query_count, this, ImageButton.class,
                R.drawable.new_back_btn);
        ListView listView = (ListView) findViewById(R.id.lv_wrkreport_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new String[]{
                getString(R.string.wrk_report_daily_stat), getString(R.string.wrk_report_weekly_stat),
                getString(R.string.wrk_report_monthly_stat)}));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every choice starts from today at 00:00:00.000 in the TimeUtils calendar.
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        switch (position) {
            // Daily statistics receive only the first day of the current month.
            case 0:
                c.set(Calendar.DAY_OF_MONTH, 1);
                AppRouter.WorkReportIntents.startDailyReportMonthlyStat(this, c.getTimeInMillis());
                break;
            case 1:
                // The first day of the week is set to Monday before moving to Monday, so a Sunday
                // goes back six days rather than forward one; the range covers that Monday up to
                // the next Monday.
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                AppRouter.WorkReportIntents.startWeeklyReportPerWeekStat(this, c.getTimeInMillis(),
                        c.getTimeInMillis() + 7 * DAY);
                break;
            // Any other position gives the monthly range, from the 1st of this month up to the 1st
            // of next month; for example, from 1 March to 1 April.
            default:
                c.set(Calendar.DAY_OF_MONTH, 1);
                long start = c.getTimeInMillis();
                c.add(Calendar.MONTH, 1);
                AppRouter.WorkReportIntents.startMonthlyReportPerMonthStat(this, start, c.getTimeInMillis());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        }
    }
}
