/*
 * Shows one person's daily work reports for a single day in a pull-to-refresh list, taking the
 * person id, day start time and name from the launching intent. Each start requests the reports
 * for the 24-hour window, marks them read and fills a list that the adapter shares. Separately, if
 * the bind-data module has been bought, it fetches bind-data parameters and then, for each report,
 * the bind data for that report's day, week or month. It attaches that data to the reports and
 * caches it by server id. Reports and parameters can arrive in either order, so reports wait in
 * pendingReports until setBindData replays them.
 */
package com.garsadex.pocket.workreport.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.adapter.WrkReportBaseAdapter;
import com.garsadex.pocket.workreport.adapter.WrkReportListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.ReportQuery;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人日志列表页面
 */
public class PersonalDailyReportListActivity extends BaseImageCacheActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    // =========================   intput args   ================================

    /**
     * 日志归属人pid
     */
    private long personId;
    /**
     * 日志的时间
     */
    private long reportTime;

    /**
     * 日志归属人姓名
     */
    private String personName;

    // =========================   UI   ================================

    protected TitleBar titleBar;

    /**
     * Pull container; only pull-down refresh is enabled, and its inner ListView is held separately
     * as listView.
     */
    protected PullListView pullListView;
    protected ListView listView;

    /**
     * nullDataText is the tap-to-reload prompt shown when loading fails; noDataText is shown when
     * a load succeeds with no reports.
     */
    protected TextView nullDataText, noDataText;

    /**
     * Backing list handed to the adapter at creation, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<WrkReportVo> reports = new ArrayList<WrkReportVo>();

    /**
     * Receives the image cache, the image worker and, once loaded, the bind-data parameters.
     */
    private WrkReportBaseAdapter adapter;


    // =========================   data   ==============================

    /**
     * the flag indicate whether this activity has started, used for judging whether should refresh the list
     */
    private boolean started;

    /**
     * Paused in onPause and resumed in onResume so images do not load while the screen is in the
     * background.
     */
    private ImageWorker imageWorker;

    /**
     * Kept so that finish() can cancel a report request that is still running.
     */
    private BackgroundTask loadTask;

    /**
     * 绑定数据的参数配置
     */
    WrkGetReportBindDataParamContoller bindDataParam;


    /**
     * 是否已开通绑定数据模块
     */
    private boolean bindDataLoaded = false;

    /**
     * 因为绑定数据参数的获取是异步的， 为了避免在填充日志时　绑定数据参数获取比日志获取慢的问题
     */
    List<WrkReportVo> pendingReports = new ArrayList<WrkReportVo>();

    /**
     * 绑定数据的缓存
     */
    Map<Long, WrkReportBindDataVo> bindDataMap = new HashMap<Long, WrkReportBindDataVo>();

    // ========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // parseIntent may call finish() for an invalid person id, but the rest of onCreate still
        // runs, so the views are built either way.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_daily_per_day);
        parseIntent(getIntent());

        initViews();

        // Runs after initViews because setBindData only applies the parameters when the adapter
        // already exists.
        loadBindDataConfig();
    }

    @Override
    protected void onStart() {
        // The first start passes true (initial load); later starts, such as returning from the
        // detail screen, pass false and reload quietly.
        super.onStart();
        //页面onStart的时候默认刷新
        loadReports(!started);
        started = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 恢复图片加载
        if (imageWorker != null) {
            imageWorker.setPaused(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // when the activity goes background, pause the image loading
        if (imageWorker != null) {
            imageWorker.setPaused(true);
        }
    }

    /**
     * A missing or non-positive extra_pid shows a toast and closes the screen; personName is read
     * only for a valid id. With a null intent all three fields keep their defaults.
     */
    protected void parseIntent(Intent intent) {
        if (intent != null) {
            personId = intent.getLongExtra("extra_pid", 0L);
            reportTime = intent.getLongExtra("extra_time", 0L);

            if (personId <= 0) {
                showToastById(R.string.person_not_exist);
                finish();
            } else {
                personName = intent.getStringExtra("extra_person_name");
            }
        }
    }

    protected void initViews() {
        initTitleBar();

        // Pull-up and scroll loading are turned off, because the whole day is fetched in one
        // request and there are no more pages.
        pullListView = (PullListView) findViewById(R.id.pull);
        listView = pullListView.getRefreshableView();
        pullListView.setScrollLoadEnabled(false);
        pullListView.setPullLoadEnabled(false);
        pullListView.setOnRefreshListener(this);

        // adapter create and init
        adapter = new WrkReportListAdapter(this, reports);
        // The adapter shares this worker, so pausing it in onPause/onResume also pauses the list's
        // image loading.
        imageWorker = new ImageWorker2(this, true).imageFetcher;
        adapter.setImageCache(imageCache);
        adapter.setImageWorker(imageWorker);

        // A fully transparent colour removes the default row highlight and list background.
        listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
        // setBackground exists only from API 16; older releases use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            listView.setBackground(new ColorDrawable(Color.parseColor("#00ffffff")));
        } else {
            listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // page state
        nullDataText = (TextView) findViewById(R.id.txt_null_fresh);
        noDataText = (TextView) findViewById(R.id.txt_no_data);

        nullDataText.setOnClickListener(this);
    }

    protected void initTitleBar() {
        // The title reads as the person's name followed by the report day in parentheses, the day
        // being formatted with the day-month pattern and the current locale.
        String dateStr = TimeUtils.formatTime(reportTime, getString(R.string.date_format_day_month),
                TimeUtils.getLocale());
        titleBar = TitleBar.create(this, this, this, this, R.string.title_null, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn));
        titleBar.setCenterTextValue(personName + "(" + dateStr + ")");
    }

    /**
     * 加载数据
     *
     * @param fromRefresh 是否为首次进入或点击重新加载
     */
    protected void loadReports(final boolean fromRefresh) {

        // Only the initial load and the reload prompt call showError(""); pull-down refreshes skip
        // it.
        if (fromRefresh) {
            showError("");
        }
        // The window covers exactly one day: 86400000 ms is 24 × 60 × 60 × 1000, so for a
        // reportTime at midnight the end is the next midnight.
        loadTask = WrkReportService.getReports(personId, WrkReport.ReportType.DAILY, reportTime, reportTime + 86400000L,
                new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {

                        // The callback may run off the UI thread, so both branches post their view
                        // changes with runOnUiThread.
                        if (callbackInfo.error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 失败时显示重新加载提示
                                    if (fromRefresh) {
                                        onRefresh();
                                    }
                                    // Shows the reload prompt; tapping it hides the prompt and
                                    // calls loadReports(true) again.
                                    nullDataText.setVisibility(View.VISIBLE);
                                    pullListView.onPullDownRefreshComplete();
                                }
                            });
                        } else {
                            final List<WrkReportVo> results = (List<WrkReportVo>) callbackInfo.dataList;
                            // Marking read happens on the callback thread, before the list is
                            // updated.
                            ReportReadMarker.markRead(results);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is replaced, not appended to, so repeated refreshes
                                    // do not duplicate rows.
                                    reports.clear();
                                    if (results != null) {
                                        reports.addAll(results);
                                    }
                                    // Sends the new reports to the bind-data pipeline; if
                                    // parameters are not loaded yet they stay pending for
                                    // setBindData.
                                    handleReports(results);
                                    // Attaches bind data cached from earlier fetches straight
                                    // away, so a refresh shows known data before the new fetch
                                    // completes.
                                    if (null != bindDataMap && bindDataMap.size() > 0 && CollectionUtils.isNotEmpty(results)) {
                                        for (WrkReportVo vo : results) {
                                            WrkReportBindDataVo bvVo = bindDataMap.get(vo.serverId);
                                            if (null != bvVo) {
                                                vo.bindData = bvVo;
                                            }
                                        }
                                    }
                                    adapter.notifyDataSetChanged();

                                    if (fromRefresh) {
                                        onRefresh();
                                    }
                                    pullListView.onPullDownRefreshComplete();

                                    //提示无数据
                                    if (reports.size() <= 0) {
                                        noDataText.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK results are consumed with no action; every other result code goes to the base
        // class.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    default:
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void finish() {
        // Cancelling the running request stops its callback from updating a closed screen.
        super.finish();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.txt_null_fresh:
                // 隐藏重新加载提示
                nullDataText.setVisibility(View.GONE);
                loadReports(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // calculate the real position
            position = position - listView.getHeaderViewsCount();
            if (position >= 0 && position < reports.size()) {
                WrkReportVo vo = reports.get(position);
                // Reports that have not been sent successfully are not opened, because the detail
                // screen is given their server id.
                if (vo.sendStatus == SendStatus.SUCCESS) { // goto detail only send success
                    // The detail screen is started with request code 10078; its result lands in
                    // onActivityResult, where RESULT_OK is ignored.
                    AppRouter.WorkReportIntents.startWrkReportDetails(this, vo, vo.serverId, vo.localId, false, 10078);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down refresh passes false, so it skips showError("") and the extra onRefresh()
        // calls.
        loadReports(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }


    // ============================  work report bind data methods
    // ======================================================
    public void loadBindDataConfig() {
        // Bind data is used only when this product status reports bought; in every other case,
        // errors included, bindDataLoaded stays false and reports are never queried for bind data.
        StoreService3.loadProductStatus(ConfigureModule.WORKREPORT_BINDDATA, new ResultCallback<ProductStatus>() {

            @Override
            public void onSuccess(ProductStatus result, List<ProductStatus> l) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                if (result != null && result.bought) {
                    // Set before loadBindData so that report loads from now on build bind-data
                    // queries and add to the pending list.
                    bindDataLoaded = true;
                    loadBindData();
                }

            }

            @Override
            public void onError(int errCode) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

            }
        });
    }

    public void loadBindData() {
        // Parameters are delivered on the UI thread because setBindData touches the adapter and
        // replays pending reports.
        WrkReportService.getBindDataParam(new ResultCallback<WrkGetReportBindDataParamContoller>() {

            @Override
            public void onSuccess(final WrkGetReportBindDataParamContoller result, List<WrkGetReportBindDataParamContoller> l) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setBindData(result);
                    }
                });

            }

            @Override
            public void onError(int errCode) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

            }
        });
    }

    //保存绑定数据参数，并处理待填充的日志
    public void setBindData(WrkGetReportBindDataParamContoller data) {
        // A null result is ignored, so bindDataParam stays null and pending reports wait.
        if (data != null) {
            bindDataParam = data;
            if (adapter != null) {
                adapter.setBindDataParam(bindDataParam);
                // Reports that arrived before the parameters are replayed through handleReports
                // now that a fetch can start.
                if (CollectionUtils.isNotEmpty(pendingReports)) {
                    handleReports(pendingReports);
                    pendingReports.clear();
                }
            }
        }
    }


    public void handleReports(List<WrkReportVo> vos) {
        // Logs the incoming count, or 0 for a null list.
        AppLogger.info("PersonalDailyReportListActivity", "刷新 聚合数据 loadWrkReportBindData(), vos.size=" + (vos == null ? 0 : vos.size()));

        if (CollectionUtils.isNotEmpty(vos)) {

            if (CollectionUtils.isNotEmpty(vos)) {
                // Reports stay pending until a non-empty bind-data result clears them, so
                // setBindData can replay them if the parameters arrive later.
                pendingReports.addAll(vos);
            }

            // Without the bought module no queries are built; the reports only sit in
            // pendingReports.
            if (bindDataLoaded) {
                // Shallow copy: it holds the same report objects as reports, so setting bindData
                // on them changes the rows the adapter shows.
                final List<WrkReportVo> copied = new ArrayList<WrkReportVo>();
                copied.addAll(vos);

                final List<ReportQuery> queries = new ArrayList<ReportQuery>();
                for (WrkReportVo vo : copied) {
                    WrkReport.ReportType type = vo.reportType;
                    if (null == type) {
                        // One report without a type ends the whole method, so no bind data is
                        // fetched for any report in this batch.
                        return;
                    }


                    // Types other than daily, weekly and monthly keep the range {0, 0}.
                    long[] times = new long[2];
                    if (type == WrkReport.ReportType.DAILY) {
                        times = TimeUtils.getDayRange(vo.reportDate);
                    } else if (type == WrkReport.ReportType.WEEKLY) {
                        times = TimeUtils.getWeekRange(vo.reportDate);
                    } else if (type == WrkReport.ReportType.MONTHLY) {
                        times = TimeUtils.getMonthRange(vo.reportDate);
                    }

                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(vo.createdById);
                    // One query per report: its server id, the period range from its report date,
                    // and its creator as the only person id.
                    ReportQuery query = new ReportQuery(vo.serverId, times[0], times[1],
                            null, ids);
                    queries.add(query);
                }

                // With no parameters yet, the queries are dropped; the reports stay pending and
                // setBindData replays them.
                if(null != bindDataParam){
                    new BackgroundTask2() {

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The service call runs on the background thread; onPostExecute then
                            // applies the result on the UI thread.
                            return fetchBindData(params);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            handleBindDataResult((CallbackInfo) result);
                        }

                        protected CallbackInfo<WrkReportBindDataVo> fetchBindData(Object... params) {
                            CallbackInfo<WrkReportBindDataVo> cb = WrkReportService.getBindData(queries, bindDataParam);
                            if (cb == null) {
                                return null;
                            }
                            return cb;
                        }

                        protected void handleBindDataResult(CallbackInfo<WrkReportBindDataVo> result) {
                            // The activity may have closed while the fetch ran, so views and the
                            // adapter are left alone.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            if (result == null) {
                                return;
                            }
                            if (!result.error) {
                                List<WrkReportBindDataVo> bindDatas = result.dataList;
                                if (CollectionUtils.isNotEmpty(bindDatas)) {
                                    // Clearing pending only on a non-empty success means an error
                                    // or empty result keeps the reports waiting.
                                    pendingReports.clear();
                                    for (WrkReportBindDataVo bindDataVo : bindDatas) {
                                        //缓存起来，以备需要
                                        if (null != bindDataMap) {
                                            // Cached by server id so that later loadReports calls
                                            // can attach the data before this fetch repeats.
                                            bindDataMap.put(bindDataVo.serverId, bindDataVo);
                                        }
                                        for (WrkReportVo reporVo : copied) {
                                            // Each bind-data entry is matched to reports by server
                                            // id, so one entry may fill several reports with that
                                            // id.
                                            if (bindDataVo.serverId == reporVo.serverId) {
                                                reporVo.bindData = bindDataVo;
                                            }
                                        }
                                    }
                                    if (null != adapter) {
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        }
                    }.execute(new Object[0]);
                }


            }
        }


    }

}
