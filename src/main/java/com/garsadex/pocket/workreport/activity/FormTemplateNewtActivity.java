/*
 * Lists the saved report templates for one report type, read from the launching intent, and lets
 * the user open a template or start a new one. onCreate wires the views and the list header, then
 * loads the first page of templates on a background task. Pull-down reloads from offset 0, and
 * pull-up continues from the number of templates the adapter already holds. The isLoading flag and
 * the single loadTask field allow only one request at a time, and the task's result either
 * replaces or extends the adapter depending on its start offset. A RESULT_OK from the edit or
 * new-template screens reloads the list, and onNewIntent with has_choose_type set to 1 forwards
 * the application's pending groups to the new-template screen.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.business.template.ComTemplateService;
import com.garsadex.pocket.common.business.template.TemplateLine;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.workreport.adapter.TemplateListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class FormTemplateNewtActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PullListView pullListView;
    private TextView tryLoadView;
    private TemplateListAdapter adapter; // 列表适配器;
    private LoadTemplateTask loadTask = new LoadTemplateTask(); // 加载模板的异步任务;
    private View headerView; // 列表头部;
    private View hintView; // 提示标题;
    private TextView titleView; // 工作报告类型;

    private WrkReport.ReportType reportType; // 工作报告类型;

    private ListView listView; // 列表;
    private TitleBar titleBar; // 标题;

    private boolean isLoading = false; // 正在加载时,不允许再次加载;

    /**
     * Per-type label set in readReportType and handed to the group chooser as its extra data.
     */
    private String allReportsLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_templete_list);
        // The order matters: initViews creates titleBar, initHeader creates titleView, and
        // readReportType writes into both. readReportType must also set reportType before loadTemplates runs.
        initViews();
        initHeader();
        readReportType();
        bindListeners();
        loadTemplates(0);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a value of 1 starts the new-template screen; any other value, including a missing
        // extra that defaults to 0, is ignored.
        int hasChooseType = intent.getIntExtra("has_choose_type", 0);
        if(hasChooseType == 1) {
            Intent startIntent = new Intent(this, WrkreportFormTemplateActivity.class);
            startIntent.putExtra("extra_work_report_type", reportType);
            // The pending groups are copied into a new list before the clear on the next line, so
            // clearing the shared list cannot empty the extra before startActivityForResult sends
            // it.
            startIntent.putParcelableArrayListExtra("gid_list", new ArrayList<>(MoaApplication.getInstance2().getPendingGroups()));
            MoaApplication.getInstance2().getPendingGroups().clear();
            // Request code 1000 is shared with the template edit screen; onActivityResult looks
            // only at the result code.
            startActivityForResult(startIntent, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any query still running so its result is not applied after the screen is gone.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, reloads from offset 0 so that edited or new
        // templates appear; other results leave the list as it is.
        switch (resultCode) {
            case RESULT_OK:
                loadTemplates(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.try_load:
                // Retry shows the loading indicator, restarts from offset 0 and hides the retry
                // view until updateEmptyView shows it again.
                showLoading(R.string.load_now);
                loadTemplates(0);
                tryLoadView.setVisibility(View.GONE);
                break;
            case R.id.new_report:
                // Chooser state is reset and all-members selection is turned off before a fresh
                // parameter set is built, so an earlier choice does not carry over. The module
                // type and title key come from reportType, at most nine items can be chosen, and
                // allReportsLabel travels as the extra data.
                ChooserParamHolder.resetAll();
                ChooserParamHolder.Builder sb = new ChooserParamHolder.Builder();
                MoaApplication.getInstance2().setAllMembersChosen(false);
                GroupAttendanceModel wm = new GroupAttendanceModel();
                wm.moduleType = ComTemplateService.getTemplateType(reportType);
                sb.setEnabled(false).setRequestCode(1).setTitle(ComTemplateService.getTemplateKey(reportType)).setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE).setActivity(this).setMaxNum(9).setTitleStyle(0, getResources().getColor(com.jalnenix.pullrefresh.R.color.white), Color.parseColor("#FF322a33"), getString(R.string.template_dept_tips)).setExtraData(allReportsLabel).setWaEntity(wm).setTitle(getString(R.string.choose_template_dept));
                Intent startDiaryChooserIntent = new Intent(this, CommonChooseActivity.class);
                startDiaryChooserIntent.putExtra("choose_param", sb.build());
                startDiaryChooserIntent.putExtra("animType", true);
                startActivity(startDiaryChooserIntent);
                break;
            default:
                break;
        }
    }

    private void readReportType() {
        reportType = (WrkReport.ReportType) getIntent().getSerializableExtra("extra_work_report_type");
        // With no report type the screen shows a data error, logs it and finishes.
        if (reportType == null) {
            showToastById(R.string.data_error);
            AppLogger.info("FormTemplateNewtActivity", "mReportType is null");
            finish();
        } else {
            // Each of the three types sets the title bar text, the header's new-report text and
            // the all-reports label used by the chooser.
            switch (reportType) {
                case DAILY:
                    titleBar.setCenterItemResource(R.string.custom_day_report);
                    titleView.setText(R.string.new_daily_report);
                    allReportsLabel = getString(R.string.all_daily_report);
                    break;
                case WEEKLY:
                    titleBar.setCenterItemResource(R.string.custom_week_report);
                    titleView.setText(R.string.new_week_report);
                    allReportsLabel = getString(R.string.all_week_report);
                    break;
                case MONTHLY:
                    titleBar.setCenterItemResource(R.string.custom_month_report);
                    titleView.setText(R.string.new_month_report);
                    allReportsLabel = getString(R.string.all_month_report);
                    break;
            }
        }
    }

    private void initViews() {
        pullListView = (PullListView) findViewById(R.id.list);
        // The inner ListView takes the header, the adapter and item clicks; the pull wrapper
        // handles the refresh gestures.
        listView = pullListView.getRefreshableView();
        listView.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        tryLoadView = (TextView) findViewById(R.id.try_load);

        adapter = new TemplateListAdapter(this);
        // 间隔;
        listView.setDividerHeight(DensityUtils.dpToPx(getResources(), 17));

        // The title starts as the daily one; readReportType replaces it with the text for the
        // actual type.
        titleBar = TitleBar.create(this, this, this, this, R.string.new_daily_report, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER);
    }

    private void initHeader() {
        // Removing an existing header first keeps repeated calls from stacking headers in the
        // list.
        if (headerView != null) {
            listView.removeHeaderView(headerView);
        }
        headerView = LayoutInflater.from(this).inflate(R.layout.view_form_add_head, null);
        titleView = (TextView) headerView.findViewById(R.id.report_type);
        hintView = headerView.findViewById(R.id.add_head_hint);
        headerView.setOnClickListener(this);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(headerView);
        // 适配器设置;
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent(this, WrkReportEditTemplateActivity.class);
        // Positions count the header, so with the one header added in initHeader, tapping the
        // first template at position 1 gives index 0, and tapping the header gives -1.
        i = i - listView.getHeaderViewsCount();
        TemplateLine vo = adapter.getTemplate(i);
        if (vo != null) {
            // 跳转;
            intent.putExtra("server_extra", vo.serverId);
            // The groups are copied into an ArrayList because the extra takes that type.
            intent.putParcelableArrayListExtra("group_extra", new ArrayList<>(vo.groups));
            startActivityForResult(intent, 1000);
        } else {
            AppLogger.info("FormTemplateNewtActivity", "vo is null");
        }
    }

    private void bindListeners() {
        // 重新加载;
        tryLoadView.setOnClickListener(this);
        // 新建;
        findViewById(R.id.new_report).setOnClickListener(this);
        // 列表项点击事件;
        listView.setOnItemClickListener(this);
        // 刷新监听;
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 重新加载模板;
                loadTemplates(0);
            }

            // Pull-up passes the number of templates already shown as the start offset; after two
            // full pages of 15 that is 30, and the next page is appended.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 继续加载模板;
                loadTemplates(adapter.getCount());
            }
        });
    }

    /**
     * 加载模板;
     */
    private void loadTemplates(long serverId) {
        AppLogger.info("FormTemplateNewtActivity", "isLoad:" + isLoading + " serverId:" + serverId);
        // A second request while one is running is dropped instead of queued, so a fast pull
        // during a load has no effect.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Cancelling the previous task before replacing the field means only the newest task's
        // result reaches the adapter.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTemplateTask();
        // From API 11 on, execute runs tasks one after another on a shared serial executor, so the
        // thread pool is used explicitly; older versions already run execute on a pool.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, serverId);
        } else {
            loadTask.execute(serverId);
        }
    }

    /**
     * 更新空视图;仅在加载完毕后调用;
     */
    private void updateEmptyView(boolean isLoadDone) {
        // Called with info.error, so the retry view appears only when a request failed and the
        // adapter holds nothing. A successful empty result keeps the list visible with the hint
        // header shown.
        if (isLoadDone && (adapter == null || adapter.getCount() == 0)) {
            listView.setVisibility(View.GONE);
            tryLoadView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            tryLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载模板;
     */
    private class LoadTemplateTask extends BackgroundTask<Long, Void, Callback.CallbackInfo<TemplateLine>> {

        /**
         * Start offset of this task's request; 0 means the result replaces the list, anything else
         * means it is appended.
         */
        private long pageStart = 0;

        @Override
        protected Callback.CallbackInfo<TemplateLine> doInBackground(Long... param) {
            pageStart = param[0];
            // Each page asks for at most 15 templates starting at pageStart, under the key of the
            // current report type.
            return ComTemplateService.queryTemplates(1, ComTemplateService.getTemplateKey(reportType), pageStart, 15L);
        }

        @Override
        protected void onPostExecute(Callback.CallbackInfo<TemplateLine> info) {
            onRefresh();
            // The flag is cleared before the null check, so a null result still unblocks the next
            // load.
            isLoading = false;
            if (info == null) {
                AppLogger.info("FormTemplateNewtActivity", "info is null");
            } else {
                // Both refresh indicators are finished, because either gesture or a plain reload
                // may have started this task.
                pullListView.onPullUpRefreshComplete();
                pullListView.onPullDownRefreshComplete();
                if (info.error) {
                    AppLogger.info("FormTemplateNewtActivity", "info is error:" + info.errorCode);
                    showCenterToast(new ErrorMessages().getErrorMessage(FormTemplateNewtActivity.this, info.errorCode));
                } else {
                    // 成功回调;
                    List<TemplateLine> tls = info.dataList;
                    if (pageStart == 0) {
                        adapter.setTemplates(tls);
                    } else {
                        adapter.appendTemplates(tls);
                    }
                    if (CollectionUtils.isNotEmpty(tls)) { // 加载更多;
                        // A full page of 15 suggests more may follow and enables pull-up; for
                        // example, 7 templates turn pull-up off. An empty page also turns it off.
                        if (tls.size() >= 15) {
                            pullListView.setHasMoreData(true);
                            pullListView.setPullLoadEnabled(true);
                        } else {
                            pullListView.setHasMoreData(false);
                            pullListView.setPullLoadEnabled(false);
                        }
                    } else { // 无数据;
                        pullListView.setHasMoreData(false);
                        pullListView.setPullLoadEnabled(false);
                    }
                    // 无数据;
                    if (adapter.getCount() == 0) {
                        hintView.setVisibility(View.VISIBLE);
                        adapter = new TemplateListAdapter(FormTemplateNewtActivity.this);
                        listView.setAdapter(adapter);
                    } else {
                        hintView.setVisibility(View.GONE);
                    }
                }
                updateEmptyView(info.error);
            }
        }
    }

}
