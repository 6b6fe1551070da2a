/*
 * Lists how many people submitted a daily report on each day of one month, up to today, and opens
 * that day's statistics when a row is tapped. onCreate pins the month start and sets up the header
 * and the list, then calls load, which asks the report service for one record per day. showRecords
 * fills records and the displayed lines in the same order, so a list position indexes its record.
 * On a load error the empty view becomes a retry button that calls load again.
 */
package com.garsadex.pocket.workreport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.data.WrkReportRecord;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日报的月统计: 本月(extra_start_time 所在月)到今天每天提交日报的人数, 点一天看当天的统计.
 */
public class DailyReportMonthlyStatActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final List<WrkReportRecord> records = new ArrayList<WrkReportRecord>();
    private final List<String> lines = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private long monthStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkreport_simple_list);
        TitleBar.create(this, this, this, this, R.string.wrk_report_daily_stat, this, ImageButton.class,
                R.drawable.new_back_btn);
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(getIntent().getLongExtra("extra_start_time", System.currentTimeMillis()));
        // Moves the given time to the first of its month at midnight in the app's time zone; the
        // 15th at 14:30 becomes the 1st at 00:00.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        monthStart = c.getTimeInMillis();

        TextView header = (TextView) findViewById(R.id.tv_wrkreport_list_header);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_month_year));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        header.setText(sdf.format(monthStart));
        header.setVisibility(View.VISIBLE);
        emptyView = (TextView) findViewById(R.id.tv_wrkreport_list_empty);
        emptyView.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_wrkreport_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        load();
    }

    private void load() {
        emptyView.setVisibility(View.GONE);
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(monthStart);
        long days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Days from the month start to now, counting today: on the 12th, 11 whole days have
        // passed, giving 12.
        long untilToday = (System.currentTimeMillis() - monthStart) / DAY + 1;
        // A past month shows all its days and the current month only the days up to today; a start
        // in the future still asks for one day.
        long count = Math.max(1, Math.min(days, untilToday));
        showProgressDialogById(null, R.string.loading);
        WrkReportService.loadReportRecords(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                // The result is handled on the UI thread because it touches the dialog and the
                // views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (info.error) {
                            new ErrorMessages().showErrorToast(DailyReportMonthlyStatActivity.this, info.errorCode);
                            // The empty view doubles as the retry button.
                            emptyView.setText(R.string.touch_the_screen_to_retry);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        showRecords((List<WrkReportRecord>) (List) info.dataList);
                    }
                });
            }
        }, WrkReport.ReportType.DAILY.ordinal(), monthStart, count);
    }

    private void showRecords(List<WrkReportRecord> list) {
        records.clear();
        lines.clear();
        // A null list leaves the screen empty.
        if (list != null) {
            records.addAll(list);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day));
        sdf.setTimeZone(TimeUtils.getTimeZone());
        for (WrkReportRecord r : records) {
            // Each line shows the day and that record's submit count.
            lines.add(sdf.format(r.date) + "    " + getString(R.string.wrk_report_submit_count, r.count));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions that match no record; the chosen day is opened as the range from its
        // start to one day later.
        if (position >= 0 && position < records.size()) {
            long day = records.get(position).date;
            AppRouter.WorkReportIntents.startDailyReportPerDayStat(this, day, day + DAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        } else if (v.getId() == R.id.tv_wrkreport_list_empty) {
            // Tapping the retry text reloads the same month.
            load();
        }
    }
}
