/*
 * Shows, for the last DAYS days, how many people submitted a daily report each day. load asks
 * WrkReportService for daily records starting at midnight DAYS - 1 days ago and shows a progress
 * dialog until the callback arrives. On the UI thread, showRecords rebuilds two parallel lists,
 * one of records and one of text lines, and the ArrayAdapter shows the lines. A click opens that
 * day's statistics. On error the empty view becomes a tap-to-retry prompt. The plugin's executor
 * is shut down in onDestroy.
 */
package com.garsadex.pocket.subscribe.func.wrkreport_report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.data.WrkReportRecord;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 订阅号"日志统计": 最近 DAYS 天每天提交日报的人数, 新的在前; 点一天打开当天的日报统计.
 */
public class WrkReportReportActivity extends BaseImageCacheActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * One day in milliseconds, 86,400,000, used as the length of the range opened for a clicked
     * day.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int DAYS = 15;

    /**
     * records and lines stay index-aligned, so a clicked line's position also picks its record.
     */
    private final List<WrkReportRecord> records = new ArrayList<WrkReportRecord>();
    private final List<String> lines = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    private SubscribeFuncMainPlugin plugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkreport_simple_list);
        plugin = new SubscribeFuncMainPlugin(this, getIntent());
        emptyView = (TextView) findViewById(R.id.tv_wrkreport_list_empty);
        emptyView.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_wrkreport_list);
        // The adapter wraps lines itself, so clearing and refilling that list and then calling
        // notifyDataSetChanged redraws the rows.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        load();
    }

    private void load() {
        emptyView.setVisibility(View.GONE);
        // Sets the calendar to midnight today in TimeUtils' calendar and then goes back DAYS - 1
        // days, 14, so the 15 days include today.
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, -(DAYS - 1));
        showProgressDialogById(null, R.string.loading);
        WrkReportService.loadReportRecords(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the isFinishing check, so it also closes
                        // when the screen is going away.
                        dismissProgressDialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (info.error) {
                            new ErrorMessages().showErrorToast(WrkReportReportActivity.this, info.errorCode);
                            // On error the empty view becomes a retry prompt; tapping it calls
                            // load again.
                            emptyView.setText(R.string.touch_the_screen_to_retry);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                        // The unchecked cast relies on dataList holding only WrkReportRecord
                        // entries.
                        showRecords((List<WrkReportRecord>) (List) info.dataList);
                    }
                });
            }
        }, WrkReport.ReportType.DAILY.ordinal(), c.getTimeInMillis(), DAYS);
    }

    private void showRecords(List<WrkReportRecord> list) {
        records.clear();
        lines.clear();
        // A null list just clears the screen.
        if (list != null) {
            records.addAll(list);
        }
        // Reversing the service's order puts the newest day at the top.
        Collections.reverse(records);
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_day));
        // Dates are formatted in TimeUtils' time zone, the same one the calendar in load uses.
        sdf.setTimeZone(TimeUtils.getTimeZone());
        for (WrkReportRecord r : records) {
            lines.add(sdf.format(r.date) + "    " + getString(R.string.wrk_report_submit_count, r.count));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < records.size()) {
            long day = records.get(position).date;
            // Opens the range [date, date + 86,400,000), one day starting at the record's date.
            AppRouter.WorkReportIntents.startDailyReportPerDayStat(this, day, day + DAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_wrkreport_list_empty) {
            load();
        }
    }

    @Override
    protected void onDestroy() {
        // The plugin's executor is shut down before the superclass runs its own onDestroy.
        plugin.shutdownExecutor();
        super.onDestroy();
    }
}
