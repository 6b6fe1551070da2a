/*
 * Shows received work reports in a pull-to-refresh list for the receive type that a subclass
 * picks. Each page is first read from the local store on a background task and shown, then synced
 * with the server; the server result replaces the list or the cached local page, sets the read
 * pivot, marks the reports read and requests bind data for them. Bind data is gated: the product
 * status must say bought, then the bind parameter is fetched, and reports loaded before that wait
 * in pendingVos until applyBindDataParam replays them. onActivityCreated starts the bind data
 * check and the first page load together.
 */
package com.garsadex.pocket.workreport.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.common.FloatingFreeListView;
import com.garsadex.pocket.uin.common.FloatingFreePullListView;
import com.garsadex.pocket.uin.common.fragment.BaseListFragment;
import com.garsadex.pocket.uin.common.fragment.FloatingListHolder;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.adapter.ReportListAdapter;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.ReportQuery;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.service.reportlist.WrkReportListHolder;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WrkreportRecvedBaseFragment extends BaseListFragment implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {
    /**
     * Passed to the adapter and the detail screen, then matched in onActivityResult to read the
     * reply result.
     */
    protected static final int requestCodeWrkReadNum = 10010;
    protected FloatingFreePullListView pullListView;
    protected FloatingFreeListView listView;
    protected ReportListAdapter reportAdapter;

    protected BaseActivity activity;

    /**
     * 分页缓存
     */
    @CollectionType(a = ArrayList.class, b = @CollectionItemType(a = CloudLineVo.class))
    private Map<Long, List<WrkReportVo>> pageCache = new HashMap<Long, List<WrkReportVo>>();

    /**
     * The same list object is handed to the adapter in initViews, so it is changed in place and
     * then notifyDataChanged is called.
     */
    @CollectionType(a = ArrayList.class, b = @CollectionItemType(a = WrkReportVo.class))
    @SaveInstance
    protected ArrayList<WrkReportVo> reportVos = new ArrayList<WrkReportVo>();

    /**
     * Null until applyBindDataParam runs; loadBindDataForVos sends queries only while it is
     * non-null.
     */
    WrkGetReportBindDataParamContoller bindParam;

    /**
     * 绑定数据功能是否可用
     */
    private boolean bindDataLoaded = false;
    /**
     * 可能reports在bindParam没有查到之前就加载上了，那么，缓存之，一旦查到就可以应用进去
     */
    List<WrkReportVo> pendingVos = new ArrayList<WrkReportVo>();

    /**
     * 不会保存哦
     */
    Map<Long, WrkReportBindDataVo> bindDataMap = new HashMap<Long, WrkReportBindDataVo>();

    /**
     * 上一次的绑定参数
     */
    private WrkGetReportBindDataParamContoller lastBindParam;

    /**
     * Set to true on pull-up and reset at the start of every onLoadResult.
     */
    private boolean loadingMore;
    /**
     * 已读分界位置对应的汇报id
     */
    private Long pivotSid;

    @Override
    protected int getLayoutResId() {
        return 0;//不设置，直接用自定义的
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context act) {
        super.onAttach(act);
        if (act instanceof BaseActivity) {
            activity = (BaseActivity) act;
        } else {
            log("context not instance of BaseActivity");
        }
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_content);
    }

    @Override
    protected void initViews() {
        super.initViews();
        pullListView = ((FloatingListHolder) listHolder).getPullListView();
        listView = pullListView.getRefreshableView();
        listView.setOnItemClickListener(this);

        listView.setSelector(R.drawable.empty_drawable);

        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(true);
        pullListView.setOnRefreshListener(this);

        reportAdapter = new ReportListAdapter(activity, reportVos);
        reportAdapter.setRequestCode(requestCodeWrkReadNum);

        if (bindParam != null) {
            reportAdapter.setBindDataParam(bindParam);
        }

        ImageWorker2 photoWorker = new ImageWorker2(activity);
        reportAdapter.setImageWorker(photoWorker.imageFetcher);

        ImageWorker2 voiceWorker = new ImageWorker2(activity);
        reportAdapter.setImageCache(voiceWorker.imageFetcher);

        setAdapter(reportAdapter);

    }

    @Override
    public String getLogTag() {
        return "WrkreportRecvedBaseFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!bindDataLoaded) {
            loadBindData();
        }
        loadFirstPage();
    }

    /**
     * Calls onSubReplied only when the reply flag is true, with the sub sid defaulting to 0 when
     * the extra is missing.
     */
    private void handleReplyResult(Intent data) {
        boolean hasLiked = data.getBooleanExtra("extra_is_ever_replied", false);
        if (hasLiked) {
            onSubReplied(data.getLongExtra("extra_sub_sid", 0));
        }
    }

    /**
     * Empty hook that subclasses may override to react to a reply made on the detail screen.
     */
    protected void onSubReplied(long sid) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeWrkReadNum:
                    handleReplyResult(data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the contents in place so the adapter keeps the same list; null simply clears the
     * list.
     */
    public void setReports(List<WrkReportVo> all) {
        reportVos.clear();
        if (all != null) {
            reportVos.addAll(all);
        }
        notifyDataChanged();
    }

    public List<WrkReportVo> getReports() {
        return reportVos;
    }

    /**
     * Removes before it appends, so a load-more can swap its cached local rows for the server rows
     * at the end of the list. removeAll matches rows by WrkReportVo equality, and the view is
     * notified only when a non-empty list was given.
     */
    public void updateReports(List<WrkReportVo> added, List<WrkReportVo> removed) {
        boolean changed = false;

        if (CollectionUtils.isNotEmpty(removed)) {
            reportVos.removeAll(removed);
            changed = true;
        }

        if (CollectionUtils.isNotEmpty(added)) {
            reportVos.addAll(added);
            changed = true;
        }

        if (changed) {
            notifyDataChanged();
        }
    }

    /**
     * A first load reads one normal page of 10 from the top (sinceId 0).
     */
    protected void loadFirstPage() {
        loadPage(0, false, false);
    }

    /**
     * A refresh reads getLoadCount rows from the top, so about as many rows as are shown get
     * reloaded.
     */
    protected void refreshPage() {
        loadPage(0, false, true);
    }

    /**
     *
     * @param sinceId 之前的id
     * @param reverse 是否为加载更多
     * @param refresh 是否为刷新
     */
    protected void loadPage(final long sinceId, final boolean reverse, final boolean refresh) {
        showEmptyView(false);

        new BackgroundTask<Long, Void, List<WrkReportVo>>() {
            @Override
            protected List<WrkReportVo> doInBackground(Long... params) {
                List<WrkReportVo> vos = null;
                try {
                    vos = WrkReportService.getLocalRecvReports(getRecvType(), params[0],
                            (refresh) ? getLoadCount() : getPageSize());
                } catch (SQLException e) {
                    WrkreportRecvedBaseFragment.this.log(Log.getStackTraceString(e));
                }
                return vos;
            }

            @Override
            protected void onPostExecute(List<WrkReportVo> result) {
                super.onPostExecute(result);

                applyPageResult(result, sinceId, reverse, refresh);
            }

        }.start(sinceId);

    }

    /**
     * 本地分页数据加载后，更新列表并向服务端同步
     */
    protected void applyPageResult(List<WrkReportVo> result, long sinceId, final boolean reverse, boolean refresh) {
        if (!reverse && !CollectionUtils.isNotEmpty(result)) {
            activity.showError("");
        } else {
            pageCache.put(sinceId, result);
            if (reverse) {
                updateReports(result, null);
            } else {
                setReports(result);
            }
        }
        onPageLoaded(sinceId, result, reverse, refresh);
    }

    /**
     * Sends the local page to the server sync using the same count rule as loadPage. The callback
     * result is handled on the UI thread and dropped when activity is null. A successful result
     * with a null holder is passed on as null reports and a null id.
     */
    protected void onPageLoaded(final long sinceId, final List<WrkReportVo> result, final boolean reverse,
                                final boolean refresh) {
        WrkReportService.syncRecvReports(getRecvType(), sinceId, (refresh) ? getLoadCount() : getPageSize(), result,
                new Callback() {

                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (info.error) {
                                        onLoadResult(false, info.errorCode, null, null, 0L, reverse, refresh);
                                    } else {
                                        WrkReportListHolder holder = (WrkReportListHolder) info.data;
                                        onLoadResult(true, 0, (holder != null) ? holder.reports : null, (holder != null) ? holder.id : null, sinceId,
                                                reverse, refresh);
                                    }
                                }
                            });
                        }

                    }
                }, true);
    }

    /**
     * 加载结果
     */
    protected void onLoadResult(boolean success, final int errorCode, final List<WrkReportVo> result, Long id,
                                final long sinceId, final boolean reverse, boolean refresh) {
        loadingMore = false;
        if (!reverse) {
            activity.onRefresh();
        }
        if (success) {
            if (reverse) {
                // Swaps the cached local page for the server page and frees the cache entry;
                // without an entry only the append happens.
                updateReports(result, pageCache.remove(Long.valueOf(sinceId)));
            } else {
                setReports(result);
            }

            // Only a first load that is not a refresh moves the pivot, so refresh and load-more
            // keep the earlier one; a missing id or an empty page sets -1.
            if (!reverse && !refresh) {
                if (id != null && CollectionUtils.isNotEmpty(result)) {
                    pivotSid = id;
                } else {
                    pivotSid = -1L;
                }
            }
            // A pivot at index 0 is not shown. For example, with pivot id 500 and server ids 700,
            // 600, 500, 400, indexOfSid gives 2, so the marker goes at row 2; if the first row
            // were 450, it would give 0 and the marker would be cleared.
            int index = pivotSid != null ? indexOfSid(getReports(), pivotSid) : -1;
            if (index > 0) {
                reportAdapter.setPivotIndex(index);
            } else {
                reportAdapter.setPivotIndex(-1);
            }

            // An empty server page on load-more turns pull-up off.
            if (reverse) {
                pullListView.onPullUpRefreshComplete();
                if (!CollectionUtils.isNotEmpty(result)) {
                    pullListView.setHasMoreData(false);
                }
            } else {
                // Non-reverse loads always pass 0 here, so pull-down completion is always reached
                // for them.
                if (sinceId <= 0) {// 第一页
                    pullListView.onPullDownRefreshComplete();
                }
            }

            if (!reverse && !CollectionUtils.isNotEmpty(getReports())) {// 啥都没有
                showEmptyView(true);
            }

            // Marking read and loading bind data use only the server page, not the whole list.
            markAsRead(result);

            loadBindDataForVos(result);
        } else {
            if (reverse) {
                pullListView.onPullUpRefreshComplete();
            } else {
                pullListView.onPullDownRefreshComplete();
            }
            if (errorCode == ErrorCodes.NO_DATA) {
                if (!CollectionUtils.isNotEmpty(getReports())) {// 啥都没有
                    showEmptyView(true);
                }
            } else {
                if (CollectionUtils.isNotEmpty(getReports())) {
                    ErrorMessages errorMessages = new ErrorMessages();
                    errorMessages.showErrorToast(activity, errorCode);
                } else {
                    showErrorTip(true);
                }
            }

        }

    }

    /**
     * Returns the index of the first row whose serverId is at most id, or -1 when no row matches
     * or pivotSid is not positive. The guard reads the pivotSid field rather than the parameter,
     * and callers pass that field.
     */
    private int indexOfSid(List<WrkReportVo> vos, long id) {
        if (pivotSid > 0L) {
            int size = vos.size();
            for (int index = 0; index < size; index++) {
                if (vos.get(index).serverId <= id) {
                    return index;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pullListView.onPullUpRefreshComplete();

        refreshPage();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        List<WrkReportVo> vos = getReports();
        if (CollectionUtils.isNotEmpty(vos)) {
            WrkReportVo vo = vos.get(vos.size() - 1);

            loadingMore = true;
            loadPage(vo.serverId, true, false);
        }
    }

    protected int getPageSize() {
        return 10;
    }

    /**
     * Clamps the current row count to the range 10 to 50: 3 rows give 10, 30 give 30 and 80 give
     * 50.
     */
    protected int getLoadCount() {
        int size = getReports().size();
        if (size < 10) {
            size = 10;
        } else if (size > 50) {
            size = 50;
        }
        return size;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headCount = listView.getHeaderViewsCount();
        int pos = position - headCount;
        if (pos >= 0 && pos < reportAdapter.getCount()) {
            Object obj = reportAdapter.getItem(pos);
            if (obj instanceof WrkReportVo) {
                WrkReportVo vo = (WrkReportVo) obj;
                if (vo.sendStatus == SendStatus.SUCCESS) {
                    AppRouter.WorkReportIntents.startWrkReportDetails(activity, vo,
                            vo.serverId, vo.localId, false, requestCodeWrkReadNum);
                }
            }
        }
    }


    @Override
    protected void onReload() {
        super.onReload();
        loadFirstPage();
    }

    /**
     * 先请求ConfigModule，再请求绑定参数
     */
    public void loadBindData() {
        StoreService3.getProductStatus(ConfigureModule.WORKREPORT_BINDDATA, new ResultCallback<ProductStatus>() {
            @Override
            public void onSuccess(ProductStatus result, List<ProductStatus> more) {
                if (!isAdded() || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
                if (result != null && result.bought) {
                    bindDataLoaded = true;
                    // 再载入bindParam
                    loadBindDataParam();
                }

            }

            @Override
            public void onError(int errCode) {
                if (!isAdded() || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }

            }
        });
    }

    /**
     * 载入BindDataParam，获取后应用之
     */
    public void loadBindDataParam() {

        WrkReportService.getBindDataParam(new ResultCallback<WrkGetReportBindDataParamContoller>() {
            @Override
            public void onSuccess(final WrkGetReportBindDataParamContoller result, List<WrkGetReportBindDataParamContoller> more) {
                if (!isAdded() || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lastBindParam = result;
                        applyBindDataParam(result);
                    }
                });


            }

            @Override
            public void onError(int errCode) {
                if (!isAdded() || activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }
            }
        });
    }

    /**
     * 应用BindDataParam
     * 必须在UI线程操作
     */
    public void applyBindDataParam(WrkGetReportBindDataParamContoller param) {
        if (param != null) {
            bindParam = param;
            if (reportAdapter != null) {
                reportAdapter.setBindDataParam(param);
                if (CollectionUtils.isNotEmpty(pendingVos)) {
                    loadBindDataForVos(pendingVos);
                    pendingVos.clear();
                }
            }
        }

    }

    /**
     * 加载汇报的绑定数据，完成后更新到vos中并刷新列表
     *
     * @param vos
     */
    public void loadBindDataForVos(final List<WrkReportVo> vos) {
        log("刷新 聚合数据 loadWrkReportBindData(), vos.size=" + (vos == null ? 0 : vos.size()));
        if (!CollectionUtils.isNotEmpty(vos)) {
            return;
        }
        if (CollectionUtils.isNotEmpty(vos)) {
            pendingVos.addAll(vos);
        }
        if (!bindDataLoaded) {
            return;
        }
        final List<WrkReportVo> copy = new ArrayList<WrkReportVo>();
        copy.addAll(vos);

        final List<ReportQuery> requests = new ArrayList<ReportQuery>();
        for (WrkReportVo vo : copy) {
            // 按汇报类型计算时间范围
            WrkReport.ReportType type = vo.reportType;
            if (type != null) {
                // Stays at zero for both ends if the type is none of the three handled ones.
                long[] tRange = new long[2];
                if (type == WrkReport.ReportType.DAILY) {
                    tRange = TimeUtils.getDayRange(vo.reportDate);
                } else if (type == WrkReport.ReportType.WEEKLY) {
                    tRange = TimeUtils.getWeekRange(vo.reportDate);
                } else if (type == WrkReport.ReportType.MONTHLY) {
                    tRange = TimeUtils.getMonthRange(vo.reportDate);
                }

                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(vo.createdById);

                ReportQuery q = new ReportQuery(vo.serverId, tRange[0], tRange[1], null, ids);
                requests.add(q);
            } else {
                // A single report with no type drops the whole batch, and its reports stay queued
                // in pendingVos.
                return;
            }
        }

        if (bindParam != null) {
            new BackgroundTask2() {
                @Override
                protected Object doInBackground(Object[] params) {
                    return queryBindData(params);
                }

                @Override
                protected void onPostExecute(Object _result) {
                    onBindDataLoaded((CallbackInfo<WrkReportBindDataVo>) _result);
                }

                protected CallbackInfo<WrkReportBindDataVo> queryBindData(Object... params) {
                    CallbackInfo<WrkReportBindDataVo> result = WrkReportService.getBindData(requests,
                            WrkreportRecvedBaseFragment.this.bindParam);

                    if (result == null) {
                        return null;
                    }

                    return result;
                }

                protected void onBindDataLoaded(CallbackInfo<WrkReportBindDataVo> _result) {
                    if (!isAdded() || activity.isFinishing() || activity.isActivityDestroyed()) {
                        return;
                    }
                    // A null or failed result leaves the reports queued in pendingVos.
                    if (_result == null || _result.error) {
                        return;
                    }

                    List<WrkReportBindDataVo> datas = _result.dataList;
                    if (CollectionUtils.isNotEmpty(datas)) {
                        // The queue is cleared only when some bind data came back.
                        pendingVos.clear();
                        for (WrkReportBindDataVo data : datas) {
                            if (bindDataMap != null)
                                bindDataMap.put(data.serverId, data);

                            for (WrkReportVo _vo : copy) {
                                if (data.serverId == _vo.serverId) {
                                    _vo.bindData = data;
                                }
                            }
                        }
                        WrkreportRecvedBaseFragment.this.notifyDataChanged();
                    }

                }

            }.executeTask();
        }

    }

    /**
     * Skips an empty page; otherwise passes the page, the full list and the adapter to
     * ReportReadMarker.
     */
    public void markAsRead(List<WrkReportVo> result) {
        if (CollectionUtils.isNotEmpty(result)) {
            ReportReadMarker.markRead(activity, result, getReports(), reportAdapter);
        }
    }

    /**
     * Passed to both the local query and the server sync; the subclasses shown return 1 and 2.
     */
    protected abstract int getRecvType();

    /**
     * Redraws the current rows without loading anything.
     */
    public void refreshList() {
        notifyDataChanged();
    }

}
