/*
 * Shows a pageable list of work reports that merges locally stored reports with pages loaded from
 * the server, and lets the user create, resend, delete and open them. Each load goes through
 * loadData. Its LoadTask reads a local page and publishes it at once, then calls fetchFromNetwork
 * to merge the server page into reportVos, the list the adapter draws. Reports still sending get a
 * FileNetService callback through trackSending, and their keys in pendingSends are cancelled in
 * finish. Bind data is attached only after subscribeBindData finds the module bought and
 * loadBindData has delivered its parameters; reports that arrive earlier wait in pendingVos.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.activity.WrkReportPermissionActivity;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.common.FreePullListView;
import com.garsadex.pocket.uin.common.RefreshAbsActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyListener;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.pocket.workreport.adapter.WrkReportListAdapter;
import com.garsadex.pocket.workreport.c.WrkReportDao;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.ReportQuery;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnClickListener so that onClick below can handle the title bar's left and right item
 * ids.
 */
public class WrkReportMainListActivity extends RefreshAbsActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private FreePullListView pullListView;
    private View unreadLayout;
    // 是否正在加载工作汇报列表
    private boolean loading = false;
    private ListView listView;
    private WrkReportListAdapter adapter;
    /**
     * This is the same list instance the adapter receives in initAdapter, so every change made
     * here needs a notifyDataSetChanged call. It is re-sorted with Collections.sort after local
     * merges.
     */
    private List<WrkReportVo> reportVos;
    /**
     * Holds one ObjectKey per local report id registered for send callbacks; finish passes each
     * key to cancelPending.
     */
    private List<ObjectKey> pendingSends;
    /**
     * Single-thread executor used for the privilege check. onDestroy shuts it down, and
     * checkManagePrivilege does nothing once it is shut down.
     */
    private ExecutorService executor;
    private StringListPopup actionSheet;
    private TextView noDataText, emptyRefreshText;
    private LayoutInflater inflater;
    private ImageWorker bitmapWorker;
    /**
     * At most one LoadTask is referenced, because loadData cancels the running one before it
     * creates the next.
     */
    private LoadTask loadTask;
    private DeleteTask deleteTask;
    /**
     * Filled from the details screen's result in onActivityResult; both ids are -1 when the extra
     * is absent.
     */
    private int resultReportId;
    private long resultReportSid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first onResume so that its loadData shows a dialog and forces a network
        // fetch. fetchFromNetwork clears it after the first server answer, so later resumes load
        // without a dialog.
        loading = true;
        inflater = LayoutInflater.from(this);
        setContentView(R.layout.activity_wrkreport_main);
        reportVos = new ArrayList<WrkReportVo>();
        pendingSends = new ArrayList<ObjectKey>();
        executor = Executors.newSingleThreadExecutor();
        initImageWorker();
        initTitleBar();
        initListView();
        initHeader();
        initAdapter();
        initPullRefresh();
        subscribeBindData();
        // Runs after initAdapter because it takes the adapter together with the list view.
        AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "workreport");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the top on every resume, passing loading as the dialog flag, so the dialog
        // shows only until the first server answer.
        loadData(false, loading, 0);
    }

    @Override
    public String getPageName() {
        return getString(R.string.umengpage_wrkreport_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute. The executor is stopped too, and any
        // exception from shutdownNow is ignored.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        try {
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initImageWorker() {
        // Uses the fetcher held by an ImageWorker2; a null loading bitmap means no placeholder is
        // shown while images load.
        bitmapWorker = new ImageWorker2(this).imageFetcher;
        bitmapWorker.setLoadingBitmap(null);
    }

    public void initTitleBar() {
        titleBar = TitleBar.create(this, this,
                this, this, R.string.work_report, this,
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add, TextView.class, R.string.manager
        );

        // The title text is the app name configured for the same id that initHeader uses for its
        // header text.
        titleBar.setCenterTextValue(AppCenterService.getAppName((short) 57));
        actionSheet = new StringListPopup(this, R.array.new_work_report);
        actionSheet.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int which, String item) {
                WrkReport.ReportType type = null;
                switch (which) {
                    case 0:
                        type = WrkReport.ReportType.DAILY;
                        break;
                    case 1:
                        type = WrkReport.ReportType.WEEKLY;
                        break;
                    case 2:
                        type = WrkReport.ReportType.MONTHLY;
                        break;
                    default:
                        break;
                }
                if (type != null) {
                    AppRouter.WorkReportIntents.startCreateWorkReport(WrkReportMainListActivity.this, type);
                    // The list finishes itself once the create screen has started. The sheet is
                    // dismissed only on this path.
                    ActivityUtils.finishWithAnimation(WrkReportMainListActivity.this);
                    actionSheet.dismiss();
                }
            }
        });
        checkManagePrivilege();

    }

    public void checkManagePrivilege() {
        // The privilege lookup runs off the UI thread, and its result is applied through
        // runOnUiThread because it changes title bar views.
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean isManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKREPORT);
                    AppLogger.info("WrkReportMainList", "查询是否显示管理员:" + isManager + "  类型：ManagePrivilegeType.PRVLG_MNG_WORKREPORT");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (isManager) {
                                // The right item at index 1 is shown only for holders of the work
                                // report manage privilege and hidden otherwise.
                                titleBar.showRightItem(1);
                            } else {
                                titleBar.hideRightItem(1);
                            }
                        }

                    });

                }

            });
        }
    }


    public void initListView() {

        noDataText = (TextView) findViewById(R.id.txt_no_data);
        pullListView = (FreePullListView) findViewById(R.id.pull);
        pullListView.setPullLoadEnabled(true);
        pullListView.setPullRefreshEnabled(true);
        listView = pullListView.getRefreshableView();
        // The colour #00ffffff has alpha 00, so both the selector and the background are fully
        // transparent.
        listView.setSelector(new ColorDrawable(Color.parseColor("#00ffffff")));
        listView.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        emptyRefreshText = (TextView) findViewById(R.id.txt_null_fresh);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Click positions count header views, and subtracting them maps a click onto
                    // reportVos. Out-of-range values, such as the header itself, are ignored.
                    // Example: with one header, a click at position 3 opens reportVos[2].
                    position = position - listView.getHeaderViewsCount();
                    if (position < 0 || position >= reportVos.size()) {
                        return;
                    }
                    // 点击打开日志详情
                    WrkReportVo vo = reportVos.get(position);
                    // 点击只有发送成功之后才能进入详情
                    {
                        if (vo.sendStatus == SendStatus.SUCCESS) {
                            // Request code 1111 is the one that onActivityResult handles.
                            AppRouter.WorkReportIntents.startWrkReportDetails(WrkReportMainListActivity.this, vo, vo.serverId, vo.localId,false, 1111);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public void initPullRefresh() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down refresh re-enables load-more, which fetchFromNetwork turns off once
                // a page comes back empty.
                pullListView.setPullLoadEnabled(true);
                loadData(true, false, 0);// 刷新
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more continues from the serverId of the last item in the sorted list. With
                // no items there is nothing to continue from, so the pull-up indicator closes at
                // once.
                if (CollectionUtils.isNotEmpty(reportVos)) {
                    WrkReportVo cu = reportVos.get(
                            reportVos.size() - 1);
                    loadData(false, false, cu.serverId);
                } else {
                    pullListView.onPullUpRefreshComplete();
                }
            }

        });
    }

    public void initHeader() {
        // Inflated against the list's header container without attaching it; appendHeader at the
        // end adds it to the list.
        View header = inflater.inflate(R.layout.header_wrkreport, ((FreeListView) listView).getHeaderContainer(), false);

        View contentArrow = header.findViewById(R.id.contents_arrow_layout);

        TextView txtContent = (TextView) contentArrow.findViewById(R.id.txt_content);
        String appName = AppCenterService.getAppName((short) 57);
        // The header text includes the configured app name when there is one and uses the default
        // string otherwise.
        if (TextUtils.isEmpty(appName)) {
            txtContent.setText(getString(R.string.wrk_report_mine_scan));
        } else {
            txtContent.setText(getString(R.string.wrk_report_mine_scan_custom, appName));
        }


        contentArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeated taps, so quick double taps do not start several permission
                // tasks.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                // The start and end callbacks show and hide the progress dialog around the
                // permission sync, and deliver receives a ContactEntry.
                CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {
                    @Override
                    public void startSyncNetPermissionCallback() {
                        ProgressDialogUtils.showProgress(WrkReportMainListActivity.this, R.string.loading);
                    }

                    @Override
                    public void endSyncNetPermissionCallback() {
                        ProgressDialogUtils.dismissProgress();
                    }

                    @Override
                    public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> retCi) {
                        // A null result and an error result are treated alike: a load-failed toast
                        // is shown and nothing else happens.
                        boolean error = retCi == null || retCi.error;
                        if (error) {
                            showToastById(R.string.load_failed);
                            return;
                        }
                        CustomerService.ContactEntry contactEntry = (CustomerService.ContactEntry) retCi.data;
                        // A manager whose entry index is 0 gets a screen with a hint to change
                        // permissions. Otherwise the report count screen opens with the entry's
                        // index and contact, but only when a contact is present.
                        if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_WORKREPORT) && contactEntry.index==0) {
                            //如果是管理员，并且无权限查看提示修改权限
                            AppRouter.CustomerIntents.startUnModifyAdmin(WrkReportMainListActivity.this, getString(R.string.admin_wrkreport_not_permission_hit), getString(R.string.wrk_report_could_scan));
                        } else if (contactEntry.contact != null) {
                            AppRouter.CustomerIntents.startQueryReportCount(WrkReportMainListActivity.this, contactEntry.index, contactEntry.contact);
                        }
                    }
                }, LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT);
            }
        });
        unreadLayout = header.findViewById(R.id.unread_layout);
        // The unread entry starts hidden. Tapping it opens the unread comments for the work report
        // module.
        unreadLayout.setVisibility(View.GONE);
        unreadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppRouter.ReplyIntents.startUnreadCommentList(WrkReportMainListActivity.this, Reply.ReplyModule.WORK_REPORT);
            }
        });
        //在listView中加入头部布局
        ((FreeListView)listView).appendHeader(header);

    }

    @Override
    public void finish() {
        super.finish();
        // Every key registered through trackSending is passed to cancelPending when the screen
        // finishes, including when it finishes through the title back item.
        for (int i = 0; i < pendingSends.size(); i++) {
            ObjectKey key = pendingSends.get(i);
            FileNetService.getInstance().cancelPending(key);
        }
    }

    public void initAdapter() {
        // The adapter receives reportVos itself, so list changes made elsewhere only need
        // notifyDataSetChanged.
        adapter = new WrkReportListAdapter(this, reportVos);
        adapter.setImageCache(imageCache);
        adapter.setImageWorker(bitmapWorker);
        adapter.setOnItemActionListener(new WrkReportListAdapter.OnItemActionListener() {

            @Override
            public void onRetry(final WrkReportVo vo) {
                // Reports whose error code is not REEDIT_REQUIRED are resent as they are. Reports
                // that need re-editing are loaded from the local store and opened in the editor
                // instead.
                if (vo.errCode != CommonConstants.ErrorCodes.REEDIT_REQUIRED) {
                    vo.sendStatus = SendStatus.SENDING;
                    adapter.notifyDataSetChanged();
                    // The report is marked SENDING and redrawn first. trackSending with resend set
                    // to true registers before resendReport starts, and its result leads to a full
                    // reload in onSendResult.
                    trackSending(vo.localId, true);
                    AppLogger.info("WrkReportMainList", "重新发送工作汇报:" + vo + " \n上次失败的错误码：" + vo.errCode);
                    // This request callback does nothing; list updates come from the registration
                    // made by trackSending.
                    WrkReportService.resendReport(vo.localId, new RequestSingleCallbackImpl() {
                        @Override
                        public void onResult(Callback.CallbackInfo<?> ci) {
                        }
                    });
                } else {
                    new AsyncTask<Void, Void, WrkReport>() {

                        @Override
                        protected WrkReport doInBackground(Void... params) {
                            // Reads the full WrkReport from the DAO off the UI thread, keyed by
                            // the vo's localId.
                            return vo == null ? null : WrkReportDao.getInstance().findById(vo.localId);
                        }

                        @Override
                        protected void onPostExecute(WrkReport vo) {
                            showReport(vo);
                        }

                        @Override
                        protected void onPreExecute() {
                            ProgressDialogUtils.showProgress(WrkReportMainListActivity.this, R.string.loading);
                        }

                        protected void showReport(WrkReport vo) {
                            ProgressDialogUtils.dismissProgress();
                            // If no stored report is found, the progress dialog is dismissed and
                            // nothing opens. Otherwise the entity and its report type are passed
                            // as extras.
                            if (vo != null) {
                                Intent toNewWr = new Intent(WrkReportMainListActivity.this, EditWorkReportActivity.class);
                                toNewWr.putExtra("extra_work_report_entity", vo);
                                WrkReport.ReportType reportType = vo.reportType;
                                toNewWr.putExtra("extra_work_report_type", reportType);
                                startActivity(toNewWr);
                            }

                        }

                    }.execute();

                }

            }

            @Override
            public void onDelete(final WrkReportVo vo) {
                // Deletion runs only after the user confirms in the dialog.
                ConfirmDialog.show(WrkReportMainListActivity.this, R.string.if_delete_wrk_report, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        deleteReport(vo);
                    }
                });
            }

        });

        listView.setAdapter(adapter);
    }

    public void deleteReport(final WrkReportVo vo) {
        // A serverId of 0 or less is treated as local-only, so DeleteTask removes the report from
        // local storage. Any larger id goes through the server delete below.
        if (vo.serverId <= 0) {
            // A local delete that is still pending is cancelled before the new task starts.
            if (deleteTask != null && !deleteTask.isCancelled()) {
                deleteTask.cancel(true);
                deleteTask = null;
            }
            deleteTask = new DeleteTask();
            // On API levels above 10, the task runs on the shared thread pool rather than the
            // serial default executor.
            if (Build.VERSION.SDK_INT > 10) {
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vo);
            } else {
                deleteTask.execute(vo);
            }
            return;
        }
        ProgressDialogUtils.showProgress(this, R.string.deleting);
        // The server call takes a list of ids; here the list holds a single id.
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(vo.serverId);
        WrkReportService.deleteReports(ids, new RequestSingleCallbackImpl() {

            @Override
            public void onResult(Callback.CallbackInfo<?> ci) {
                try {
                    ProgressDialogUtils.dismissProgress();
                    // On failure, a toast shows the message for the error code. On success, this
                    // same vo instance is removed from the list. Exceptions thrown in this block
                    // are swallowed.
                    if (ci.error) {
                        new ErrorMessages().showErrorToast(WrkReportMainListActivity.this, ci.errorCode);
                    } else {
                        reportVos.remove(vo);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * 通过本地id缓存待发送的通道注册及回调
     *
     * @param localId 发送本地id
     * @param resend  是否重发
     */
    public void trackSending(final long localId, final boolean resend) {
        // Reuses any existing key for this local id, so repeated calls keep pendingSends to one
        // key per id.
        ObjectKey finded = null;
        for (ObjectKey et : pendingSends) {
            if (et.id == localId) {
                finded = et;
                break;
            }
        }
        if (finded == null) {
            finded = new ObjectKey();
            finded.id = (int) localId;
            finded.type = ObjectKey.ObjectType.WRK_REPORT;
            pendingSends.add(finded);
        }
        AppLogger.info("WrkReportMainList", "跨界面发送回调注册 本地id:" + localId);
        final ObjectKey finalEt = finded;
        // The callback unregisters itself on the first NotifyPayload and forwards its status. Null
        // or other results are ignored, and the registration stays in place.
        FileNetService.getInstance().register(finded, new TaskCallback() {

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    boolean isPayload = result instanceof NotifyListener.NotifyPayload;
                    if (isPayload) {
                        NotifyListener.NotifyPayload np = (NotifyListener.NotifyPayload) result;
                        FileNetService.getInstance().unregister(finalEt, this);
                        onSendResult(localId, np.status, resend);
                    }
                }
            }
        });
    }


    /**
     * 发送回调
     *
     * @param localId 发送本地id
     * @param status  发送结果
     * @param resend  是否是重发
     */
    public void onSendResult(final long localId, NotifyStatus status, boolean resend) {
        AppLogger.info("WrkReportMainList", "跨界面发送回调，本地id:" + localId + "  是否为重发：" + resend + " 发送结果：" + (status == null ? "null" : status.toString()));
        // A first send (resend false) updates only that report: the freshly loaded local vo
        // replaces the equal element in reportVos, if one is present, and then the list is
        // re-sorted. A resend reloads the whole list from the top instead.
        if (!resend) {
            WrkReportService.loadLocalVo((int) localId, new RequestSingleCallbackImpl() {

                @Override
                public void onResult(Callback.CallbackInfo<?> ci) {
                    if (ci.error) {
                        Log.e("WrkReportMainList", "getWrkReportLocalVo errorcode:" + ci.errorCode);
                    } else {
                        try {
                            WrkReportVo ret = (WrkReportVo) ci.data;
                            if (ret != null) {
                                //先找到listview中的vo
                                if (reportVos.contains(ret)) {
                                    // indexOf uses equals, so the listed element that matches ret
                                    // is swapped for the newly loaded object.
                                    int indexOf = reportVos.indexOf(ret);
                                    reportVos.set(indexOf, ret);
                                }
                                AppLogger.info("WrkReportMainList", "获取本地发送的那条工作汇报的数据：" + ret);
                                //排序
                                Collections.sort(reportVos);
                                adapter.notifyDataSetChanged();
                                //给本次发送加上已读标志
                                List<WrkReportVo> vosToIdentify = new ArrayList<WrkReportVo>();
                                // Only the single updated report is marked read and queued for
                                // bind data.
                                vosToIdentify.add(ret);
                                refreshListAdapter(vosToIdentify);
                                //绑定数据
                                attachBindDataToVos(vosToIdentify);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });

        } else {
            loadData(true, false, 0);
        }
    }

    /**
     * startId is varargs, but only startId[0] is read, and every caller passes one value. A value
     * of 0 reloads from the top; a serverId loads the page after that report.
     */
    public void loadData(boolean isRefresh, boolean showDialog, long... startId) {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (reportVos == null) {
            reportVos = new ArrayList<WrkReportVo>();
        }
        // Pages hold 10 reports. A reload from the top asks for the current size instead when more
        // than 10 are shown, so rows already loaded stay loaded. Example: with 23 reports shown, a
        // pull-down refresh gives count 23, while a load-more from a serverId still asks for 10.
        int count = 10;
        if (reportVos.size() > 10 && startId[0] == 0) {
            count = reportVos.size();
        }
        AppLogger.info("WrkReportMainList", "loaddata startid=" + startId[0] + "  count=" + count);
        loadTask = new LoadTask(isRefresh, showDialog, count);
        if (Build.VERSION.SDK_INT > 10) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startId[0]);
        } else {
            loadTask.execute(startId[0]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();

                break;

            case R.id.view_title_right:
                // The add item opens the sheet for choosing a report type, anchored at the tapped
                // view.
                actionSheet.showDropDownAt(v);
                break;

            case R.id.view_title_right2:
                // The manager item opens the work report permission screen with a title and the
                // work report permission type.
                Intent toWorkReportManager = new Intent(this, WrkReportPermissionActivity.class);
                toWorkReportManager.putExtra("permission_manager_title", getString(R.string.leg_wrkreport_manager_title));
                toWorkReportManager.putExtra("permission_type", LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT);
                startActivity(toWorkReportManager);
                break;

            default:
                break;
        }
    }

    /**
     * Read marking is skipped for null or empty lists. ReportReadMarker gets the reports to mark
     * along with the full list and the adapter.
     */
    public void refreshListAdapter(List<WrkReportVo> vos) {
        if (CollectionUtils.isNotEmpty(vos)) {
            ReportReadMarker.markRead(WrkReportMainListActivity.this, vos, reportVos, adapter);
        }
    }

    /**
     * Loads one page: the local store first on a worker thread, then the server through
     * fetchFromNetwork. isRefresh and showDialog decide whether a dialog shows and whether the
     * network is asked.
     */
    private class LoadTask extends AsyncTask<Long, LoadResult, LoadResult> {
        private int pageSize;
        private boolean isRefresh = false;
        private boolean showDialog = false;

        private LoadTask(boolean isRefresh, boolean showDialog, int pageSize) {
            this.isRefresh = isRefresh;
            this.showDialog = showDialog;
            this.pageSize = pageSize;
        }

        @Override
        protected LoadResult doInBackground(Long... params) {
            // Reads a local page of up to pageSize reports after startId on the worker thread.
            List<WrkReportVo> delays = WrkReportService.listReports(pageSize, params[0]);
            LoadResult lr = new LoadResult();
            lr.startId = params[0];
            lr.reports = delays;
            // Publishing first lets onProgressUpdate show the cached reports before any network
            // work starts.
            publishProgress(lr);
            final boolean empty = !CollectionUtils.isNotEmpty(delays);
            final boolean fetch = showDialog;
            final LoadResult result = new LoadResult();
            result.startId = params[0];
            // showLoading means the network must be asked, either because the caller wanted a
            // dialog or because the local page is empty. fetchNetwork copies showDialog. Example:
            // a quiet resume with 5 local reports gives showLoading false and fetchNetwork false,
            // so no server request is made.
            result.showLoading = empty ? true : fetch;
            result.fetchNetwork = fetch;
            result.reports = delays;
            return result;
        }

        @Override
        protected void onProgressUpdate(LoadResult... values) {
            LoadResult value = values[0];
            if (value != null) {
                AppLogger.info("WrkReportMainList", " 本地查询完成回调到界面数据:" + value.reports);
            }
            // A page from the top replaces the list, while a later page appends only reports not
            // already present. In both cases, reports still SENDING get a send callback
            // registered.
            if (values[0].startId == 0) {
                reportVos.clear();
                reportVos.addAll(values[0].reports);
                for (WrkReportVo ret : values[0].reports) {
                    if (ret.sendStatus == SendStatus.SENDING) {
                        trackSending(ret.localId, false);
                    }
                }
                // An empty list on a non-refresh load that asked for a dialog shows a progress
                // dialog, which stays until the network answer dismisses it.
                if ((!CollectionUtils.isNotEmpty(reportVos)) && showDialog && !isRefresh) {
                    ProgressDialogUtils.showProgress(WrkReportMainListActivity.this, 0);
                }
            } else {
                for (WrkReportVo ret : values[0].reports) {
                    if (!reportVos.contains(ret)) {
                        reportVos.add(ret);
                        if (ret.sendStatus == SendStatus.SENDING) {
                            trackSending(ret.localId, false);
                        }
                    }
                }
            }
            // Re-sorts by WrkReportVo's natural order after every local merge, so appended reports
            // take their sorted place.
            Collections.sort(reportVos);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(final LoadResult result) {
            // A load-more page always goes to the network, and the checks below still run for it.
            // A refresh from the top goes to the network and returns at once. A plain load from
            // the top hides the dialog unless showLoading is set.
            if (result.startId > 0) {
                fetchFromNetwork(result.reports, result.startId);
            } else {
                if (isRefresh) {
                    fetchFromNetwork(result.reports, result.startId);
                    return;
                }
                if (result.showLoading == false) {
                    ProgressDialogUtils.dismissProgress();
                }
            }

            // When showLoading is set, the server is asked. Otherwise a load from the top shows or
            // hides the no-data text according to the local result.
            if (result.showLoading) {
                fetchFromNetwork(result.reports, result.startId);
            } else if (result.startId == 0) {
                if (!CollectionUtils.isNotEmpty(result.reports)) {
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }

            // Read marks and bind data are applied to the local page only for loads that asked for
            // a dialog, such as the first resume.
            if (result.fetchNetwork) {
                refreshListAdapter(result.reports);
                attachBindDataToVos(result.reports);
            }
        }

        /**
         * Asks the server for pageSize reports after startId and passes the local page as
         * oldReports. All list and view work in the answer is posted to the UI thread with
         * runOnUiThread.
         */
        public void fetchFromNetwork(final List<WrkReportVo> oldReports, final long startId) {
            AppLogger.info("WrkReportMainList", " 网络数据开始加载 :" + oldReports + "  \n开始id:" + startId);
            WrkReportService.loadReports((long) pageSize, startId, oldReports, new Callback() {

                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> retCI) {
                    if (retCI.error) {
                        new DataRefreshService().getMg();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Every answer, success or error, closes the dialog and both pull
                            // indicators.
                            ProgressDialogUtils.dismissProgress();
                            pullListView.onPullDownRefreshComplete();
                            pullListView.onPullUpRefreshComplete();
                            if (retCI.error) {
                                AppLogger.info("WrkReportMainList", "网络数据加载失败 error:" + retCI.errorCode);
                                // On error, if the list is empty and this was not a pull-down
                                // refresh, a retry text appears. Tapping it clears the text and
                                // reloads from the top with a dialog.
                                if (!CollectionUtils.isNotEmpty(reportVos) && !isRefresh) {
                                    emptyRefreshText.setVisibility(View.VISIBLE);
                                    emptyRefreshText.setText(R.string.touch_the_screen_to_retry);
                                    emptyRefreshText.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            emptyRefreshText.setText("");
                                            loadData(false, true, 0);
                                        }

                                    });
                                } else if (startId > 0) {
                                }

                            } else {
                                emptyRefreshText.setVisibility(View.GONE);
                                List<WrkReportVo> delay = (List<WrkReportVo>) retCI.dataList;
                                AppLogger.info("WrkReportMainList", "网络数据加载成功:" + delay);

                                // A first page replaces the list with the server result and shows
                                // or hides the no-data text. Later pages append only reports not
                                // already listed.
                                if (startId == 0) {
                                    reportVos.clear();
                                    reportVos.addAll(delay);
                                    if (!CollectionUtils.isNotEmpty(delay)) {
                                        noDataText.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataText.setVisibility(View.GONE);
                                    }
                                } else {// 加载更多
                                    for (WrkReportVo ret : delay) {
                                        if (!reportVos.contains(ret)) {
                                            reportVos.add(ret);
                                        }

                                    }
                                    // Load-more is turned off once both the server page and the
                                    // local page for this startId are empty; a pull-down refresh
                                    // turns it back on.
                                    if (!CollectionUtils.isNotEmpty(delay) && !CollectionUtils.isNotEmpty(oldReports)) {

                                        pullListView.setPullLoadEnabled(false);

                                    }
                                }

                                // Bind data already cached in bindDataMap is copied by serverId
                                // onto the local reports passed in as oldReports.
                                if (bindDataMap != null && bindDataMap.size() > 0 && CollectionUtils.isNotEmpty(oldReports)) {
                                    for (WrkReportVo vo : oldReports) {
                                        WrkReportBindDataVo bindData = bindDataMap.get(vo.serverId);
                                        if (bindData != null) {
                                            vo.bindData = bindData;
                                        }
                                    }
                                }

                                adapter.notifyDataSetChanged();
                                // The server page is then marked read and queued for bind data.
                                refreshListAdapter(delay);
                                attachBindDataToVos(delay);
                            }
                            // Cleared after the first server answer of either kind, so later
                            // onResume loads pass showDialog as false.
                            loading = false;
                        }

                    });
                }
            });
        }
    }

    /**
     * Removes a local-only report in the background. publishProgress is used so that the deleting
     * dialog is shown from onProgressUpdate, on the UI thread.
     */
    private class DeleteTask extends AsyncTask<WrkReportVo, Void, WrkReportVo> {

        @Override
        protected WrkReportVo doInBackground(WrkReportVo... params) {
            publishProgress();
            long ret = WrkReportService.removeLocal(params[0].localId);
            // A return value of -1 from removeLocal is treated as failure: null is returned, the
            // dialog closes and the list is left unchanged.
            if (ret == -1) {
                return null;
            } else {
                return params[0];
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showDeleting(values);
        }

        @Override
        protected void onPostExecute(final WrkReportVo vo) {
            onDeleted(vo);
        }

        protected void showDeleting(Void... values) {
            ProgressDialogUtils.showProgress(WrkReportMainListActivity.this, R.string.deleting);
        }

        protected void onDeleted(WrkReportVo vo) {
            ProgressDialogUtils.dismissProgress();
            if (vo != null) {
                reportVos.remove(vo);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Carries one local page from LoadTask's worker thread to its UI-thread callbacks.
     */
    public class LoadResult {
        long startId;
        List<WrkReportVo> reports;
        boolean showLoading;
        boolean fetchNetwork;
    }

    private class UnReadEntity {
        public String thumbLabel;
        public int unReadNumber;
        public String name;
    }
    /**
     * Reports waiting for bind data. attachBindDataToVos adds to this queue. It is cleared when a
     * bind data query returns data, or after applyBindData has re-attached it.
     */
    List<WrkReportVo> pendingVos = new ArrayList<WrkReportVo>();
    /**
     * Bind data keyed by report serverId. onBindDataLoaded fills it, and fetchFromNetwork reads
     * it.
     */
    Map<Long, WrkReportBindDataVo> bindDataMap=new HashMap<Long, WrkReportBindDataVo>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK for request 1111, the details screen opened from a list click.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case 1111: {
                    //获取id
                    if (data!=null){
                        resultReportId=data.getIntExtra("extra_wrkreport_id",-1);
                        resultReportSid=data.getLongExtra("extra_wrkreport_sid",-1L);
                    }

                    break;
                }
            }
        }

    }


    public void subscribeBindData() {
        // Bind data depends on a module product. Only when its status says bought does hasBindData
        // turn on and the parameter load start. Callbacks that arrive after the screen is
        // finishing or destroyed are ignored.
        StoreService3.loadProductStatus(ConfigureModule.WORKREPORT_BINDDATA, new ResultCallback<ProductStatus>() {
            @Override
            public void onSuccess(ProductStatus data, List<ProductStatus> datas) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (data != null && data.bought) {
                    hasBindData = true;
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

    /**
     * While this is false, attachBindDataToVos only queues reports in pendingVos and sends no
     * query.
     */
    private boolean hasBindData = false;

    /**
     * 加载绑定数据参数
     */
    public void loadBindData() {
        // The parameters arrive through a callback and are applied on the UI thread, because
        // applyBindData changes the adapter.
        WrkReportService.getBindDataParam(new ResultCallback<WrkGetReportBindDataParamContoller>() {
            @Override
            public void onSuccess(final WrkGetReportBindDataParamContoller ctrl, List<WrkGetReportBindDataParamContoller> ctrls) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyBindData(ctrl);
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

    /**
     * Query parameters for bind data. The field is null until applyBindData runs, and
     * attachBindDataToVos sends nothing while it is null.
     */
    WrkGetReportBindDataParamContoller bindDataParam;

    /**
     * 应用绑定数据参数
     */
    public void applyBindData(WrkGetReportBindDataParamContoller ctrl) {
        // A null controller is ignored. Once set, reports queued before it arrived are attached
        // again and the queue is cleared. The query works on its own copy, so clearing the queue
        // does not affect it.
        if (ctrl != null) {
            bindDataParam = ctrl;
            if (adapter != null) {
                adapter.setBindDataParam(ctrl);
                if (CollectionUtils.isNotEmpty(pendingVos)) {
                    attachBindDataToVos(pendingVos);
                    pendingVos.clear();
                }
            }

        }
    }

    /**
     * 为汇报列表加载并绑定聚合数据
     */
    public void attachBindDataToVos(final List<WrkReportVo> vos) {
        AppLogger.info("WrkReportMainList", "刷新 聚合数据 loadWrkReportBindData(), vos.size=" + vos.size());

        if (CollectionUtils.isNotEmpty(vos)) {
            if (CollectionUtils.isNotEmpty(vos)) {
                // Reports are queued first, so they are kept for a later attempt if bind data is
                // not bought yet or the parameters are still missing.
                pendingVos.addAll(vos);
            }
            if (hasBindData) {
                final List<WrkReportVo> copyVos=new ArrayList<WrkReportVo>();
                copyVos.addAll(vos);
                List<ReportQuery> reportQueries = new ArrayList<ReportQuery>();
                for (WrkReportVo vo : copyVos) {
                    WrkReport.ReportType type = vo.reportType;
                    if (type != null) {
                        // Each report asks for bind data over the period it covers: the day, week
                        // or month that contains reportDate, as a start and end from TimeUtils.
                        // Any other type leaves the range at {0, 0}.
                        long[] range = new long[2];
                        if (type == WrkReport.ReportType.DAILY) {
                            range = TimeUtils.getDayRange(vo.reportDate);
                        } else if (type == WrkReport.ReportType.WEEKLY) {
                            range = TimeUtils.getWeekRange(vo.reportDate);
                        } else if (type == WrkReport.ReportType.MONTHLY) {
                            range = TimeUtils.getMonthRange(vo.reportDate);
                        }
                        // The creator list holds only this report's creator.
                        ArrayList<Long> creatorIds = new ArrayList<Long>();
                        creatorIds.add(vo.createdById);
                        ReportQuery reportQuery = new ReportQuery(vo.serverId, range[0], range[1], null, creatorIds);
                        reportQueries.add(reportQuery);
                    } else {
                        // A report without a type stops the whole batch, and all of its reports
                        // stay queued in pendingVos.
                        return;
                    }
                }

                final List<ReportQuery> finalReports = reportQueries;
                if (bindDataParam != null) {
                    // The query runs in doInBackground, and its result reaches onBindDataLoaded
                    // through onPostExecute.
                    new BackgroundTask2() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            return queryBindData(params);
                        }

                        @Override
                        protected void onPostExecute(Object ret) {
                            onBindDataLoaded((Callback.CallbackInfo<WrkReportBindDataVo>) ret);
                        }

                        ;

                        protected Callback.CallbackInfo<WrkReportBindDataVo> queryBindData(Object... uiParams) {

                            Callback.CallbackInfo<WrkReportBindDataVo> ci = WrkReportService.getBindData(finalReports, bindDataParam);
                            return ci == null ? null : ci;
                        }

                        protected void onBindDataLoaded(Callback.CallbackInfo<WrkReportBindDataVo> ci) {
                            // Results are dropped if the screen is finishing or destroyed, or if
                            // there is no result.
                            if (isFinishing() || isActivityDestroyed() || ci == null) {
                                return;
                            }
                            if (!ci.error) {
                                List<WrkReportBindDataVo> dataList = ci.dataList;
                                // Only a non-empty result clears the queue; errors and empty lists
                                // leave pendingVos in place for a later attempt.
                                if(CollectionUtils.isNotEmpty(dataList)){
                                    pendingVos.clear();
                                    for (WrkReportBindDataVo bindDataVo:dataList){
                                        if (bindDataMap!=null){
                                            bindDataMap.put(bindDataVo.serverId,bindDataVo);
                                        }
                                        // copyVos holds the same report objects as the caller's
                                        // list, so setting bindData here updates those objects
                                        // wherever they are listed.
                                        for (WrkReportVo wrkReportVo :copyVos){
                                            if (bindDataVo.serverId==wrkReportVo.serverId) {
                                                wrkReportVo.bindData = bindDataVo;
                                            }
                                        }
                                    }

                                    if (adapter!=null){
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }

                        }

                        ;
                    }.execute(new Object[0]);
                }
            }
        }

    }


}
