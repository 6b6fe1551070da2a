/*
 * Shows a workflow analysis list for the current user and lets the user filter it by period, by
 * approval type and by submitter. Filter choices from the FilterBar update the index fields,
 * queryType and submitUser, and then reloadAnalysis schedules loadAnalysisData. That method builds
 * a GET URL from those fields and hands the response to AnalysisResponseParser. Parsed rows are
 * copied into the list shared with the adapter on the handler's thread. refreshMode records
 * whether a load came from a pull-down, which changes how empty results and the refresh spinner
 * are handled. Tapping a row opens WorkflowAnalysisResultActivity with the same filters plus that
 * row's process type and name.
 */
package com.garsadex.pocket.workflow.activity.analysis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.loader.HttpAsyncThread;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.activity.BaseWorkflowListActivity;
import com.garsadex.pocket.workflow.adapter.WorkflowAnalysisAdapter;
import com.garsadex.pocket.workflow.entity.AnalysisDataEntity;
import com.garsadex.pocket.workflow.parsejson.AnalysisResponseParser;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the filter state in plain fields. The anonymous listeners read and write these fields
 * directly, so any change to one filter is seen by the next URL built in buildRequestUrl.
 */
public class WorkflowAnalysisActivity extends BaseWorkflowListActivity {

    protected PullListView pullListView;
    protected ListView listView;
    protected WorkflowAnalysisAdapter adapter;
    protected TextView emptyView;
    protected TextView sectionSubText;
    protected TextView sectionNameText;

    protected List<AnalysisDataEntity> analysisList;

    /**
     * Option wrapper used for the approval and submitter sections of the filter bar. Only the
     * label is carried; selection is tracked by list position, not by the object.
     */
    class FilterOption {
        public String label;

        FilterOption() {
        }

        FilterOption(String labelArg) {
            label = labelArg;
        }

        @Override
        public String toString() {
            // Returns an empty string rather than null so an option created without a label still
            // renders as text.
            return label == null ? "" : label;
        }
    }

    protected TitleBar titleBar;

    //---------------------------------筛选bar相关的参数begin-------------------------------------
    protected FilterBar filterBar;


    //筛选：时间
    ArrayList<DateRangeItem> timeOptions = new ArrayList<DateRangeItem>();
    //筛选：审批类型
    ArrayList<FilterOption> approvalOptions = new ArrayList<FilterOption>();
    //筛选：提交人
    ArrayList<FilterOption> memberOptions = new ArrayList<FilterOption>();

    /**
     * Index into timeOptions. Position 1 is the current-year item built by getDateRangeItems, so a
     * fresh screen filters by this year.
     */
    protected int timeIndex = 1;
    protected int approvalIndex = 0;
    protected int memberIndex = 0;

    /**
     * Null means no submitter filter, and the request then sends an empty submitUser parameter. It
     * is set only from a contact chooser result.
     */
    Contact submitUser;
    //---------------------------------筛选条件相关的参数end--------------------------------------

    protected String queryType = "approval";//approval 审批我的；copyto 抄送我的
    protected String queryTypeName = "";
    protected String keyword = "";

    /**
     * Written as a side effect of buildRequestUrl, so they hold the dates of the last request
     * sent. The row click handler forwards these values, not whatever the filter bar currently
     * shows.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread. The network callback relies on this for its view updates.
     */
    private Handler handler = new Handler();

    // 0：首次加载或重新加载；1：下拉刷新
    private int refreshMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow_analysis);
        queryType = getIntent().getStringExtra("queryType");
        // The incoming queryType selects which option in the approval section is preselected.
        // Index 0 is approval and index 1 is copyto, matching the order built in onLoad. Any
        // other value leaves approvalIndex at 0 and queryTypeName empty.
        if ("approval".equals(queryType)) {
            queryTypeName = getString(R.string.approvaled);
            approvalIndex = 0;
        } else if ("copyto".equals(queryType)) {
            queryTypeName = getString(R.string.copyto_me);
            approvalIndex = 1;
        }
        // Replaces the empty initial list so buildRequestUrl can index it before the time section
        // is ever opened.
        timeOptions = getDateRangeItems();
        timeIndex = 1;

        setupTitleBar();
        initFilterBar();
        initViews();
        // Builds the same "year + space + whole-year text" label as item 1 of getDateRangeItems,
        // so setSectionText can split it into subtitle and name.
        String format = getResources().getString(R.string.year);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy" + format);
        String date = formatter.format(new Date()) + " " + getResources().getString(R.string.year_all);
        setSectionText(timeIndex, date);

        showError("");
        // When a connection exists, the first load starts at once as a full load. When offline,
        // the null view is shown after a 2-second delay instead of sending a request.
        if (NetChangeReciver.isNetworkAvailable()) {
            refreshMode = 0;
            loadAnalysisData();
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    onRefresh();
                    showNullView();
                    // The empty-content view and the null view are kept mutually exclusive, so the
                    // empty view is hidden whenever the null view appears.
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Assembles the relative request path from the current filter fields. The reqId is the current
     * time in milliseconds, so every call yields a distinct URL.
     */
    private String buildRequestUrl() {
        long timeMillis = System.currentTimeMillis();
        StringBuffer sf = new StringBuffer();
        String cid = String.valueOf(MoaApplication.getInstance2().getCurrentDid());
        String userServerId = String.valueOf(MoaApplication.getInstance2().getCurrentUserIdString());
        sf.append("srv.action?")
                .append("reqId=" + timeMillis).append("&p=" + userServerId).append("&d=" + cid)
                .append("&v=32")
                .append("&method=getProcAnalyze")
                .append("&actorUser=" + userServerId)
                .append("&queryType=" + queryType);

        // With no chosen submitter the key is still sent with an empty value instead of being
        // dropped.
        if (submitUser != null) {
            sf.append("&submitUser=" + submitUser.getServerId());
        } else {
            sf.append("&submitUser=");
        }
        // Copies the selected range into the startTime and endTime fields before appending them.
        // For example, timeIndex 2 gives the first quarter of the current year, formatted as
        // yyyyMMdd.
        if (timeOptions != null && timeOptions.get(timeIndex) != null) {
            startTime = timeOptions.get(timeIndex).beginDate;
            endTime = timeOptions.get(timeIndex).endDate;
        }
        // A range with an empty or missing begin or end date leaves that parameter out entirely,
        // which is how a range with no dates is requested.
        if (!TextUtils.isEmpty(startTime))
            sf.append("&startTime=" + startTime);
        if (!TextUtils.isEmpty(endTime))
            sf.append("&endTime=" + endTime);
        return sf.toString();
    }

    protected void setupTitleBar() {
        titleBar = TitleBar.create(this, this, this, this, R.string.workflow_analysis, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, ImageButton.class, R.drawable.new_back_btn);
    }

    /**
     * Wires the pull-to-refresh list, the adapter, row clicks and the retry view. It must run
     * before any load because the callbacks use emptyView, analysisList and adapter.
     */
    protected void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_no_content);
        pullListView = (PullListView) findViewById(R.id.pls_analysis_list);
        // Only pull-down refresh is enabled. The pull-up handler below is left empty because
        // loading more pages is never triggered.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(true);

        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The adapter keeps this same list instance. Later loads clear and refill it rather than
        // replacing it, so notifyDataSetChanged is enough to redraw.
        analysisList = new ArrayList<AnalysisDataEntity>();
        adapter = new WorkflowAnalysisAdapter(this, analysisList);
        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rapid repeated taps are dropped so only one result screen opens.
                if (FastClickUtils.isFastClick()) return;
                // Position is used directly as an index into analysisList, which holds exactly the
                // rows the adapter shows.
                AnalysisDataEntity entity = analysisList.get(position);
                Intent intent = new Intent(WorkflowAnalysisActivity.this, WorkflowAnalysisResultActivity.class);
                intent.putExtra("queryType", queryType);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                if (submitUser != null) {
                    // The server id is turned into a string by concatenation; with no submitter an
                    // empty string is sent, matching the request URL's empty submitUser.
                    intent.putExtra("submitUser", "" + submitUser.getServerId());
                } else {
                    intent.putExtra("submitUser", "");
                }
                intent.putExtra("processTypeId", entity.processType);
                intent.putExtra("processName", entity.processName);
                startActivity(intent);
            }
        });

        View nullRefreshView = findViewById(R.id.tv_null_refresh);
        if (null != nullRefreshView) {
            nullRefreshView.setOnClickListener(new View.OnClickListener() {
                // Timestamp of the last accepted tap. Zero marks that no tap has happened yet, so
                // the first tap always proceeds.
                private long lastTs = 0;

                @Override
                public void onClick(View v) {
                    if (lastTs == 0) {
                        lastTs = System.currentTimeMillis();
                    } else {
                        long now = System.currentTimeMillis();
                        long dur = now - lastTs;
                        // Taps closer than 300 ms to the last accepted tap are ignored, and lastTs
                        // is not moved by them. For example, taps at 0, 200 and 350 ms run the
                        // reload at 0 and 350 ms only.
                        if (dur < 300) {
                            return;
                        }
                        lastTs = System.currentTimeMillis();
                    }
                    if (emptyView.getVisibility() == View.VISIBLE) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // A retry counts as a full load, so an empty answer shows the empty view only
                    // when no rows are displayed.
                    refreshMode = 0;
                    hideNullView();
                    showError(null);
                    // The load is delayed 500 ms so the hidden null view and the error state
                    // settle before the request starts.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            loadAnalysisData();
                        }
                    }, 500);

                }
            });
        }
    }

    /**
     * Marks the load as a pull-down so the callback ends the spinner and shows the empty view for
     * any empty answer, then loads after 500 ms.
     */
    private void pullRefresh() {
        refreshMode = 1;
        handler.postDelayed(new Runnable() {
            public void run() {
                loadAnalysisData();
            }
        }, 500);
    }

    /**
     * Called after any filter change. It clears the rows at once so results for the old filter are
     * not shown while the new request is pending, then loads in full-load mode after 500 ms.
     */
    private void reloadAnalysis() {
        showError("");
        refreshMode = 0;
        analysisList.clear();
        adapter.notifyDataSetChanged();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                loadAnalysisData();
            }
        }, 500);
    }

    /**
     * Sends the list request. The callback may run off the UI thread, so
     * every view change inside it is posted to the handler.
     */
    private void loadAnalysisData() {

        HttpAsyncThread.Builder builder = new HttpAsyncThread.Builder();
        builder.setUrl(buildRequestUrl());
        builder.setMethod(HttpAsyncThread.HttpMethod.GET);
        // onFinish receives the raw response body. Everything that touches views is routed through
        // the handler or runOnUiThread, because this callback may run off the UI thread.
        builder.setCallback(new HttpAsyncThread.Callback() {

                    @Override
                    public void onFinish(String resultData) {
                        System.out.println("resultData=" + resultData);
                        // A response that arrives after the screen is closing is dropped, so no
                        // view of a finished activity is touched.
                        if (WorkflowAnalysisActivity.this.isFinishing() || WorkflowAnalysisActivity.this.isActivityDestroyed()) {
                            return;
                        }
                        onRefresh();
                        // With no connection the response is not parsed. A pull-down only ends its
                        // spinner, while a full load hides the empty view and shows the null view.
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            handler.post(new Runnable() {
                                public void run() {
                                    if (refreshMode == 1) {
                                        completeRefresh();
                                    } else {
                                        if (emptyView.getVisibility() == View.VISIBLE) {
                                            emptyView.setVisibility(View.GONE);
                                        }
                                        showNullView();
                                    }
                                }
                            });
                            return;
                        }

                        // The parser reports through one of two callbacks. Failures only show a
                        // toast and leave the current rows and views unchanged.
                        AnalysisResponseParser.parseAnalysisResponse(resultData, new AnalysisResponseParser.ResultCallback<AnalysisDataEntity>() {
                            @Override
                            public void onFailure(boolean success, String errorMsg) {
                                // An empty error message falls back to the generic network-failure
                                // string.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    showCenterToastById(R.string.workflow_network_failed_msg);
                                } else {
                                    showCenterToast(errorMsg);
                                }
                            }

                            @Override
                            public void onSuccess(boolean success, List<AnalysisDataEntity> result) {
                                if (result != null && result.size() > 0) {
                                    // Finds the largest sum among the rows and gives it to the
                                    // adapter along with the rows. For example, sums 3, 8 and 5
                                    // give 8.
                                    int maxSum = 0;
                                    if (result != null) {
                                        for (AnalysisDataEntity e : result) {
                                            maxSum = e.sum > maxSum ? e.sum : maxSum;
                                        }
                                    }
                                    final int rowsMaxSum = maxSum;

                                    // The shared list is changed only inside the posted runnable,
                                    // so the adapter never sees it modified off the UI thread.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            analysisList.clear();
                                            analysisList.addAll(result);
                                            adapter.setMaxSum(rowsMaxSum);
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    // An empty or null result does not clear the existing rows.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // A full load shows the empty view only if no rows are
                                            // displayed, while a pull-down shows it
                                            // unconditionally.
                                            if (refreshMode == 0) {
                                                if (analysisList == null || analysisList.size() == 0) {
                                                    if (emptyView.getVisibility() == View.GONE) {
                                                        emptyView.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            } else {
                                                if (emptyView.getVisibility() == View.GONE) {
                                                    emptyView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                    );
                                }
                            }
                        });

                        // Ends the pull-down spinner once the response has been handled. The
                        // UI-thread wrapper is needed because this code may not run on the UI
                        // thread.
                        if (refreshMode == 1) {
                            completeRefreshOnUiThread();
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
        builder.start();
    }

    /**
     * Same three steps as completeRefresh, but posted to the UI thread for callers that may be on
     * a worker thread.
     */
    protected void completeRefreshOnUiThread() {
        runOnUiThread(new Runnable() {
            public void run() {
                pullListView.onPullUpRefreshComplete();
                pullListView.onPullDownRefreshComplete();
                pullListView.setLastUpdateTime(System.currentTimeMillis());
            }
        });
    }

    /**
     * Must be called on the UI thread. The offline branch of the load callback calls it from
     * inside a handler runnable.
     */
    protected void completeRefresh() {
        pullListView.onPullUpRefreshComplete();
        pullListView.onPullDownRefreshComplete();
        pullListView.setLastUpdateTime(System.currentTimeMillis());
    }

    @Override
    public ArrayList<DateRangeItem> getDateRangeItems() {
        String yearStr = getResources().getString(R.string.year);
        String monthStr = getResources().getString(R.string.month);
        String quaterStr = getResources().getString(R.string.quater);
        ArrayList<DateRangeItem> result = new ArrayList<DateRangeItem>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy" + yearStr);//日期格式化
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.UK);//日期格式化
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int curYear = cal.get(Calendar.YEAR);

        // No begin or end date is assigned here, so choosing this item sends a request without the
        // time parameters, provided DateRangeItem leaves them empty by default.
        DateRangeItem allTimeOption = new DateRangeItem();
        allTimeOption.label = getResources().getString(R.string.all_time);
        result.add(allTimeOption);

        //今年
        DateRangeItem thisYear = new DateRangeItem();
        thisYear.label = formatter.format(now) + " " + getResources().getString(R.string.year_all);
        thisYear.year = curYear;

        // Calendar months are zero-based, so month 0 is January and month 11 is December. The year
        // range ends on December 31.
        cal.set(curYear, 0, 1, 0, 0, 0);
        thisYear.beginDate = sdf.format(cal.getTime());
        cal.set(curYear, 11, 31, 0, 0, 0);
        thisYear.endDate = sdf.format(cal.getTime());
        result.add(thisYear);

        for (int j = 0; j < 4; j++) {
            DateRangeItem quaterOption = new DateRangeItem();
            quaterOption.label = formatter.format(now) + " " + SalesOppOptions.getNumberText(j + 1) + quaterStr;
            quaterOption.year = curYear;
            // Gives the first month of each quarter as 3 × j. For example, j = 1 gives month 3
            // (April), and the end is month 5 (June) on its last day, the 30th.
            int begMonth = j + j * 2;
            quaterOption.month = begMonth;

            cal.set(curYear, begMonth, 1, 0, 0, 0);
            quaterOption.beginDate = sdf.format(cal.getTime());
            // The day is reset to 1 before asking for the month length. getActualMaximum then
            // measures the target month itself, not a date left over from an earlier set call.
            cal.set(curYear, begMonth + 2, 1, 0, 0, 0);
            cal.set(curYear, begMonth + 2, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0, 0);
            quaterOption.endDate = sdf.format(cal.getTime());
            result.add(quaterOption);
        }

        for (int i = 0; i < 12; i++) {
            DateRangeItem monthOption = new DateRangeItem();
            // The label shares the "year + space + period" form, so setSectionText splits it into
            // the year subtitle and the month name.
            monthOption.label = formatter.format(now) + " " + SalesOppOptions.getNumberText(i + 1) + monthStr;
            monthOption.year = curYear;
            monthOption.month = i;
            cal.set(curYear, i, 1, 0, 0, 0);
            monthOption.beginDate = sdf.format(cal.getTime());
            // Day 1 was set in the line above, so the maximum here is the length of month i
            // itself, for example 29 for February in a leap year.
            cal.set(curYear, i, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0, 0);
            monthOption.endDate = sdf.format(cal.getTime());
            result.add(monthOption);
        }

        //去年
        now.setYear(now.getYear() - 1);
        curYear--;
        DateRangeItem fyearOption = new DateRangeItem();
        fyearOption.label = formatter.format(now) + " " + getResources().getString(R.string.year_all);
        fyearOption.year = curYear;
        cal.set(curYear, 0, 1, 0, 0, 0);
        fyearOption.beginDate = sdf.format(cal.getTime());
        cal.set(curYear, 11, 31, 0, 0, 0);
        fyearOption.endDate = sdf.format(cal.getTime());
        result.add(fyearOption);

        for (int m = 0; m < 4; m++) {
            DateRangeItem fquOption = new DateRangeItem();
            fquOption.label = formatter.format(now) + " " + SalesOppOptions.getNumberText(m + 1) + quaterStr;
            fquOption.year = curYear;
            int begMonth = m + m * 2;
            fquOption.month = begMonth;

            cal.set(curYear, begMonth, 1, 0, 0, 0);
            fquOption.beginDate = sdf.format(cal.getTime());
            cal.set(curYear, begMonth + 2, 1, 0, 0, 0);
            cal.set(curYear, begMonth + 2, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0, 0);
            fquOption.endDate = sdf.format(cal.getTime());
            result.add(fquOption);
        }

        for (int k = 0; k < 12; k++) {
            DateRangeItem fmonthOption = new DateRangeItem();
            fmonthOption.label = formatter.format(now) + " " + SalesOppOptions.getNumberText(k + 1) + monthStr;
            fmonthOption.year = curYear;
            fmonthOption.month = k;
            cal.set(curYear, k, 1, 0, 0, 0);
            fmonthOption.beginDate = sdf.format(cal.getTime());
            cal.set(curYear, k, cal.getActualMaximum(Calendar.DAY_OF_MONTH), 0, 0, 0);
            fmonthOption.endDate = sdf.format(cal.getTime());
            result.add(fmonthOption);
        }
        return result;
    }

    /**
     * Supplies the options for each filter bar section: 1 is time, 2 is approval type and 3 is
     * submitter. Each list is rebuilt on every open and passed with the current index so the
     * selected entry is marked.
     */
    FilterBar.OptionsProvider filterListener = new FilterBar.OptionsProvider() {
        @Override
        public void onLoad(FilterBar.OptionsCallback callBack, int section) {
            switch (section) {
                case 1:
                    // The time list is rebuilt each time the section opens, so its labels and
                    // dates follow the current date.
                    timeOptions.clear();
                    timeOptions = getDateRangeItems();
                    ArrayList<Object> tempDateOptions = new ArrayList<>();
                    tempDateOptions.addAll(timeOptions);
                    callBack.setOptions(tempDateOptions, timeIndex, 1);
                    return;
                case 2:
                    approvalOptions.clear();
                    // The order must stay approval then copyto, because onItemSelected maps index
                    // 0 to approval and any other index to copyto.
                    approvalOptions.add(new FilterOption(getString(R.string.approvaled)));
                    approvalOptions.add(new FilterOption(getString(R.string.copyto_me)));
                    ArrayList<Object> tempApprovalOptions = new ArrayList<>();
                    tempApprovalOptions.addAll(approvalOptions);
                    callBack.setOptions(tempApprovalOptions, approvalIndex, 2);
                    return;
                case 3:
                    // Rebuilt so the second entry carries the chosen submitter's name when one is
                    // set.
                    loadMemberOptions();
                    ArrayList<Object> tempMemberOptions = new ArrayList<>();
                    tempMemberOptions.addAll(memberOptions);
                    callBack.setOptions(tempMemberOptions, memberIndex, 3);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onReload(FilterBar.OptionsCallback callBack, int section) {

        }

        @Override
        public void retry(FilterBar.OptionsCallback callBack, int section) {

        }

    };

    /**
     * Creates the three sections in the numbering that onLoad and onItemSelected switch on: a
     * custom time view for section 1 and single-choice faces for sections 2 and 3.
     */
    protected void initFilterBar() {
        filterBar = (FilterBar) findViewById(R.id.filterbar);
        filterBar.setBackgroundColor(0xFFfafafa);

        filterBar.setLeftBtnShow(true);

        filterBar.clearFaces();
        View timeSectionView = LayoutInflater.from(this).inflate(
                R.layout.my_filterbar_view_section, null);
        // Keeps references to the section's two text views so setSectionText can write the split
        // label into them. The decorator later replaces these references with the views the bar
        // passes in.
        sectionNameText = (TextView) timeSectionView.findViewById(R.id.tv_section_name);
        sectionSubText = (TextView) timeSectionView.findViewById(R.id.tv_section_sub_text);//二级标题
        if (sectionNameText != null) {
        }
        filterBar.addSection(timeSectionView, filterListener, 1);
        String format = getResources().getString(R.string.year);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy" + format);
        String date = formatter.format(new Date()) + " " + getResources().getString(R.string.year_all);
        // The initial time label matches the default timeIndex of 1, which is the current year.
        filterBar.setSectionText(date, 1);

        filterBar.addSingleFace(filterListener, 2);
        // queryTypeName is empty if the launching intent carried neither known query type.
        filterBar.setSectionText(queryTypeName, 2);

        //提交人
        filterBar.addSingleFace(filterListener, 3);
        filterBar.setSectionText(R.string.all_member, 3);

        // Index 1 is passed, so the label is split into subtitle and name instead of shown whole.
        setSectionText(1, date);

        //风格配置
        filterBar.setDecorator(new FilterBar.ItemDecorator() {

            @Override
            public boolean onHide(View[] temp, View[] temp2, int i, int section) {
                // Acts only when the bar passes exactly one view for section 1. Other sections
                // keep their default look.
                if (temp != null && temp.length == 1 && section == 1) {
                    sectionSubText = (TextView) temp[0].findViewById(R.id.tv_section_sub_text);
                    sectionNameText = (TextView) temp[0].findViewById(R.id.tv_section_name);
                    ImageView arrowImg = (ImageView) temp[0].findViewById(R.id.iv);
                    styleSectionViews(sectionSubText, sectionNameText, arrowImg, R.drawable.filter_show, "#666666", "#333333");
                }
                return false;
            }

            @Override
            public boolean onShow(View[] temp, View[] temp2, int i, int section) {
                if (temp != null && temp.length == 1 && section == 1) {
                    sectionSubText = (TextView) temp[0].findViewById(R.id.tv_section_sub_text);
                    sectionNameText = (TextView) temp[0].findViewById(R.id.tv_section_name);
                    ImageView arrowImg = (ImageView) temp[0].findViewById(R.id.iv);
                    styleSectionViews(sectionSubText, sectionNameText, arrowImg, R.drawable.filter_dismiss, "#ff5000", "#ff5000");
                }
                return false;
            }

            @Override
            public boolean onHide(View[] temp, View[] temp2,
                             Map<Integer, Set<Integer>> selections, int section) {
                return false;
            }

            @Override
            public boolean onShow(View[] temp, View[] temp2,
                             Map<Integer, Set<Integer>> selections, int section) {
                return false;
            }
        });


        //单选
        filterBar.setOnSingleItemSelectListener(new FilterBar.OnItemSelectListener() {

            // Stores the chosen index for the section and then reloads. The one exception is
            // picking a specific submitter, which waits for the contact chooser.
            @Override
            public int onItemSelected(int i, int section) {
                switch (section) {
                    case 1:
                        timeIndex = i;
                        // Index 0 is all time and is shown unsplit by setSectionText, while any
                        // other index splits its label.
                        String tempString = timeOptions.get(timeIndex).label;
                        setSectionText(timeIndex, tempString);
                        break;
                    case 2:
                        approvalIndex = i;
                        filterBar.setSectionText(approvalOptions.get(i).label, section);
                        // Index 0 is the approval option and every other index is copyto, matching
                        // the order built in onLoad.
                        if (approvalIndex == 0) {
                            queryType = "approval";//审批我的
                        } else {
                            queryType = "copyto";//抄送我的
                        }
                        break;
                    case 3:
                        // Index 0 clears the submitter filter. Index 1 opens the chooser and
                        // returns early, so the reload happens only after a contact comes back.
                        if (i == 0) {
                            submitUser = null;
                            memberIndex = 0;
                            filterBar.setSectionText(memberOptions.get(i).label, section);
                        } else if (i == 1) {
                            openContactChooser();//先选联系人。再reloadAnalysis
                            return 0;
                        }
                        break;
                }
                // Any other section or index also reaches this reload.
                reloadAnalysis();
                return 0;
            }

        });

        //多选
        filterBar.setOnMultipleItemsSelectListener(new FilterBar.OnItemsSelectListener() {

            @Override
            public void onItemsSelected(Map<Integer, Integer[]> selections, int currentPage, int section) {
            }
        });
    }

    /**
     * Section 0 shows the text unsplit and hides the subtitle. Otherwise label must be "year part" +
     * " " + "period part", for example the label of this year. Other shapes are ignored and the
     * text stays unchanged.
     */
    protected void setSectionText(int section, String label) {
        if (section == 0) {//暂不显示
            if (sectionSubText != null) {
                sectionSubText.setVisibility(View.GONE);
            }
            if (sectionNameText != null) {
                sectionNameText.setText(label);
            }
            return;
        }

        if (label == null) {
            return;
        }
        // Splits on single spaces and needs exactly two parts. For example, "yearText periodText"
        // puts yearText in the subtitle and periodText in the name, while a label with two spaces
        // is ignored.
        String[] content = label.split(" ");
        if (content == null || content.length != 2) {
            return;
        }
        if (sectionSubText != null) {
            sectionSubText.setText(content[0]);
            sectionSubText.setVisibility(View.VISIBLE);
        }

        if (sectionNameText != null) {
            sectionNameText.setVisibility(View.VISIBLE);
            sectionNameText.setText(content[1]);
        }
    }

    /**
     * Sets the arrow image and the two text colors. The colors are hex strings parsed with
     * Color.parseColor, for example "#ff5000" when the popup is shown.
     */
    protected void styleSectionViews(TextView subText, TextView nameText, ImageView arrowImg, int imgId, String subColor, String nameColor) {
        if (arrowImg != null) {
            arrowImg.setImageResource(imgId);
        }
        if (subText != null) {
            subText.setTextColor(android.graphics.Color.parseColor(subColor));
        }
        if (nameText != null) {
            nameText.setTextColor(android.graphics.Color.parseColor(nameColor));
        }
    }

    //------------------提交人----------------
    protected void loadMemberOptions() {
        memberOptions.clear();
        String[] ops = getResources().getStringArray(R.array.query_as_member);
        if (ops != null) {
            for (int i = 0, len = ops.length; i < len; i++) {
                FilterOption option = new FilterOption();
                if (i == 1 && submitUser != null) {
                    option.label = ops[i] + "(" + submitUser.name + ")";
                } else {
                    option.label = ops[i];
                }
                memberOptions.add(option);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
    }

    /**
     * Reacts only to a new intent whose has_choose_type extra is 1. Any other intent arriving
     * while the activity is reused is ignored.
     */
    public void handleIntentExtras(Intent intent) {
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            loadCurrentContact();
        }
    }

    /**
     * Takes the first selected contact from the application's roster chooser as the submitter,
     * points the submitter filter at index 1 and reloads. The filter popup is dismissed even when
     * no contact was selected.
     */
    public void loadCurrentContact() {
        List<Contact> contactList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
        if (CollectionUtils.isNotEmpty(contactList)) {
            Contact retCon = contactList.get(0);
            if (retCon != null) {
                submitUser = retCon;
                loadMemberOptions();
                memberIndex = 1;
                if (submitUser != null) {
                    filterBar.setSectionText(submitUser.getName(), 3);
                }
                // Reload only when a contact was actually taken, so an empty selection leaves the
                // list and filters unchanged.
                reloadAnalysis();
            }
        }
        if (filterBar != null) {
            filterBar.dismissPopup();
        }
    }

    /**
     * Opens the shared contact chooser in person-selection mode. The selection is read back later
     * through the roster chooser or an activity result.
     */
    public void openContactChooser() {
        // Clears the chooser's shared parameters so settings from an earlier use do not carry over
        // into this one.
        ChooserParamHolder.resetAll();
        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
        ChooserType type = ChooserType.TYPE_CHOOSE_PERSON_NORMAL;

        builder.setChooseType(type)
                .setActivity(this)
                .setMaxNum(2)
                .setEnabled(false)
                .setChoiceMode(true);

        Intent intent = new Intent(this, CommonChooseActivity.class);
        intent.putExtra("choose_param", builder.build());
        intent.putExtra("animType", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only this request code and a RESULT_OK result that carries a non-null contact
        // extra. In that case it applies the same submitter update as loadCurrentContact, except
        // that it does not dismiss the popup.
        if (requestCode == 1092) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (data == null || !data.hasExtra("extra_result_contact")) {
                return;
            }
            Contact retContact = data.getParcelableExtra("extra_result_contact");
            if (retContact == null) {
                return;
            }
            submitUser = retContact;
            loadMemberOptions();
            memberIndex = 1;
            if (submitUser != null) {
                filterBar.setSectionText(submitUser.getName(), 3);
            }
            reloadAnalysis();
        }

    }

}
