/*
 * Shows every report of one type for one period, loaded page by page from the server. load() asks
 * for the next page using the current list size as the offset and appends the results, and
 * onScroll calls it whenever the list end comes into view. The loading flag and total stop
 * overlapping or extra requests, and tapping a row opens that report's details.
 */
package com.garsadex.pocket.workreport.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.adapter.WrkReportListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查阅某期(key_date)的全部汇报(key_workreport 为类型名), 滚到底部时取下一页, 点一条看详情.
 */
public class WrkReportCheckActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Number of reports asked for per request.
     */
    private static final int PAGE_SIZE = 20;

    private final List<WrkReportVo> reports = new ArrayList<WrkReportVo>();
    private WrkReportListAdapter adapter;
    private TextView emptyView;
    private WrkReport.ReportType reportType = WrkReport.ReportType.DAILY;
    private long date;
    /**
     * Total number of reports the server reports; -1 means not known yet, so the first load is
     * never blocked.
     */
    private int total = -1;
    /**
     * Set while a request is in flight, so repeated scroll events cannot start a second request.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrkreport_simple_list);
        date = getIntent().getLongExtra("key_date", 0);
        try {
            // A missing or unknown type name makes valueOf throw, and the screen then falls back
            // to daily reports.
            reportType = WrkReport.ReportType.valueOf(getIntent().getStringExtra("key_workreport"));
        } catch (Exception e) {
            reportType = WrkReport.ReportType.DAILY;
        }
        int title = reportType == WrkReport.ReportType.WEEKLY ? R.string.report_all_weekly_review
                : reportType == WrkReport.ReportType.MONTHLY ? R.string.report_all_monthly_review
                : R.string.report_all_daily_review;
        TitleBar.create(this, this, this, this, title, this, ImageButton.class, R.drawable.new_back_btn);

        emptyView = (TextView) findViewById(R.id.tv_wrkreport_list_empty);
        emptyView.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_wrkreport_list);
        adapter = new WrkReportListAdapter(this, reports);
        adapter.setImageCache(imageCache);
        adapter.setImageWorker(new ImageWorker2(this, true).imageFetcher);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        load();
    }

    private void load() {
        // Stops once the known total has been reached; for example, with total 45 the requests use
        // offsets 0, 20 and 40, and then stop.
        if (loading || (total >= 0 && reports.size() >= total)) {
            return;
        }
        loading = true;
        emptyView.setVisibility(View.GONE);
        // A progress dialog and the retry view are used only for the first page, so failures on
        // later pages show only a toast.
        final boolean first = reports.isEmpty();
        if (first) {
            showProgressDialogById(null, R.string.loading);
        }
        WrkReportService.loadManagedReports(new Callback() {
            @Override
            public <T> void deliver(final CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before any early return, so a failed page can be
                        // retried.
                        loading = false;
                        dismissProgressDialog();
                        // Results that arrive after the screen is closing are discarded.
                        if (isFinishing()) {
                            return;
                        }
                        if (info.error) {
                            new ErrorMessages().showErrorToast(WrkReportCheckActivity.this, info.errorCode);
                            if (first) {
                                emptyView.setText(R.string.touch_the_screen_to_retry);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        // The server total is taken first and may be corrected below.
                        total = info.total;
                        if (info.dataList != null) {
                            reports.addAll((List<WrkReportVo>) (List) info.dataList);
                        }
                        // An empty result fixes the total at 0, so no further page is requested.
                        if (reports.isEmpty()) {
                            total = 0;
                            emptyView.setText(R.string.has_not_record);
                            emptyView.setVisibility(View.VISIBLE);
                        } else if (info.dataList == null || info.dataList.isEmpty()) {
                            total = reports.size();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, reportType.ordinal(), date, reports.size(), PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position < reports.size()) {
            AppRouter.WorkReportIntents.startWrkReportDetails(this, reports.get(position).serverId, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row becomes visible; load() itself filters out repeats and the end
        // of the data.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            load();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) {
            finish();
        } else if (v.getId() == R.id.tv_wrkreport_list_empty) {
            load();
        }
    }
}
