/*
 * Shows customer or sales follow-up records, chosen by the "extra_type" extra, in a list filled
 * through loader 0 and shared with the adapter through the items list. Each load runs in two
 * phases. The first loader result is shown at once and triggers a follow-up request that carries
 * it. The follow-up result, recognised by isRefreshLoader, is merged, stripped of lines listed in
 * its talkIds or legworkIds, and sorted. Pull-to-refresh restarts from offset 0, load-more
 * continues from the last item's createdTime, and read state is filled in on a background executor
 * and written back on the UI thread.
 */
package com.garsadex.pocket.subscribe.func.cr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.subscriptonnumber.SubMessageActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher;
import com.garsadex.pocket.legwork.permission2.ComRecordFetcher.LineType;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.subscribe.adapter.SubscribeAdapterWrapper;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;
import com.garsadex.pocket.subscribe.loader.ComRecordNewsLoader;
import com.garsadex.pocket.subscribe.vo.ComRecordNewsVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 客户/销售跟进记录动态列表
 */
public class ComRecordNewsActivity extends BaseListLoaderActivity {
    private SubscribeFuncMainPlugin funcPlugin;
    /**
     * Holds the rows backing the adapter; it is mutated only on the UI thread, and the background
     * read update works on a copy.
     */
    private List<Object> items;
    TextView headlineView;
    private SubscribeAdapterWrapper adapter;
    private ImageWorker imageFetcher;
    /**
     * 0 selects customer records and 1 sales records; it is also passed to every loader.
     */
    private int type;

    /**
     * Single-thread executor, so read-state updates run one at a time in submission order.
     */
    private ExecutorService executor;

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // Casts the loader output and routes it to onLoadResult.
        onLoadResult(loader, (LoaderResult) result);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_analysis_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fetcher and items must exist before super.onCreate, which builds the adapter from
        // both through createAdapter.
        initImageFetcher();
        items = new ArrayList<Object>();
        super.onCreate(savedInstanceState);

        headlineView = (TextView) findViewById(R.id.textViewHeadline);

        // Reads type only after the base setup, so the switch below sees the value from the
        // intent.
        initIntentArgs();

        executor = Executors.newSingleThreadExecutor();

        // Pull-load starts enabled; an empty follow-up page turns it off and a pull-to-refresh
        // turns it back on.
        listController.setPullLoadEnabled(true);

        // Any type other than 0 or 1 leaves the headline text unchanged and comments hidden.
        switch (type) {
            case 0:
                headlineView.setText(R.string.customer_record_top_tip);
                break;
            case 1:
                headlineView.setText(R.string.sale_record_top_tip);
                // adapter is non-null here only because the base setup has already called
                // createAdapter.
                adapter.setShowComment(true);
                break;
        }


        reloadData();
        // Parses the gray list background from its hex string.
        this.getListController().setListBackground(Color.parseColor("#ededed"));

    }

    public void initImageFetcher() {
        ImageWorker2 iw2 = new ImageWorker2(this);
        imageFetcher = iw2.imageFetcher;
        imageFetcher.setLoadingBitmap((Bitmap) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageFetcher.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageFetcher.setPaused(true);
    }


    public void initIntentArgs() {
        type = getIntent().getIntExtra("extra_type", 0);
        final String fromActivity = getIntent().getStringExtra("from_activity");

        // Anonymous subclass so the type is forced to 1 when the caller passed
        // SubMessageActivity's class name as "from_activity".
        funcPlugin = new SubscribeFuncMainPlugin(this, getIntent()) {
            @Override
            protected int parseType(Intent intent) {
                // 从SubMessageActivity进入时直接返回1
                if (SubMessageActivity.class.getName().equals(fromActivity)) {
                    return 1;
                } else {
                    return super.parseType(intent);
                }
            }
        };

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes items directly; rows that are not ComRecordLineVo ignore the click.
        Object object = items.get(position);
        if (object instanceof ComRecordLineVo) {
            ComRecordLineVo vo = (ComRecordLineVo) object;
            // salesOppId is checked first, so an opportunity line opens the opportunity detail
            // whatever its lineType.
            if (vo.salesOppId > 0) { // 是机会进展
                AppRouter.RecordDetailIntents.startSalesOppRecordDetail(this, vo.serverId, false);
            } else if (vo.lineType == LineType.TALK) {//跳到谈天
                Intent intent = new Intent();
                intent.putExtra("comrecord", vo);
                // The record detail receives the whole record and an empty customer name.
                intent.putExtra("customerName", "");
                intent.setClass(this, CustomerRecordDetailActivity.class);
                startActivity(intent);
            } else { // 是拜访记录
                AppRouter.LegworkIntents.startLegWrkDetail(this, vo.serverId, vo.creatorId);
            }

        }
    }

    @Override
    public BaseAdapter createAdapter() {
        // Wraps the shared items list, so changes to items appear after notifyDataSetChanged; the
        // same fetcher serves both loader slots.
        adapter = new SubscribeAdapterWrapper(this, 2, items);
        adapter.setLoaders(imageFetcher, imageFetcher);
        return adapter;
    }

    @Override
    public Loader<LoaderResult<ComRecordNewsVo>> onCreateLoader(int id, Bundle bundle) {
        // A null bundle yields a null loader; requestLoad always supplies a bundle.
        ComRecordNewsLoader loader = null;
        if (bundle != null) {
            boolean status = bundle.getBoolean("status");
            LoaderRequest request = bundle.getParcelable("params");
            loader = new ComRecordNewsLoader<ComRecordNewsVo>(this, request, status, type);
        }
        return loader;
    }

    /**
     * Packs the offset, pull-refresh flag, page size 10, the extra item and the load-next flag,
     * then restarts loader 0 so any running load is replaced.
     */
    public void requestLoad(long Offset, boolean isPullRefresh, boolean isLoadNext, Object extralItem) {
        Bundle bundle = BaseLoader.createBundleWithStatus(Offset, isPullRefresh, 10, extralItem, isLoadNext);
        getSupportLoaderManager().restartLoader(0, bundle, this);
    }

    @Override
    public void reloadData() {
        // Initial load shows the loading view and starts the first phase at offset 0 without
        // pull-refresh.
        listController.showLoading();
        requestLoad(0, false, false, null);
    }

    @Override
    public void onDataChanged() {
        // Load-more is skipped on an empty list; for example, if the last item's createdTime is
        // 5000, the next request uses offset 5000.
        if (CollectionUtils.isNotEmpty(items)) {
            long fromTime = 0;
            fromTime = ((ComRecordLineVo) items.get(items.size() - 1)).createdTime;
            requestLoad(fromTime, false, false, null);
        }
    }

    @Override
    public void onRefreshData() {
        super.onRefreshData();
        listController.setPullLoadEnabled(true);
        // Offset 0 with pull-refresh set makes the first phase clear items before adding fresh
        // records.
        requestLoad(0, true, false, null);
    }

    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();
        onDataChanged();
    }

    @Override
    public void onLoadResult(final Loader loader, final LoaderResult result) {
        // Dismisses any progress dialog shown by an earlier first-phase result before handling
        // this one.
        ProgressDialogUtils.dismissProgress();

        if (result != null) {
            getListController().completePullRefresh();
            if (result.error) {
                // The base class gets a failed result only when nothing is listed yet; the error
                // message is shown either way.
                if (!CollectionUtils.isNotEmpty(items)) {
                    handleLoadResult(loader, result);
                }
                String errStr = new ErrorMessages().resolveErrorString(this, result.errorCode);
                showError(errStr);
            } else {
                // Null results and records are replaced with empty ones, so the code below reads
                // records without null checks.
                if (result.results == null) {
                    result.results = new ComRecordNewsVo();
                }

                ComRecordNewsVo newsVo = (ComRecordNewsVo) result.results;
                if (newsVo.records == null) {
                    newsVo.records = new ArrayList<ComRecordLineVo>();
                }
                // First phase: the loader is destroyed and a follow-up request is sent with the
                // load-next flag set and this result as the extra item.
                if (!isRefreshLoader(loader)) {
                    getSupportLoaderManager().destroyLoader(0);
                    BaseLoader mLoader = (BaseLoader) loader;
                    // With a start id of zero or less, the records are shown right away; a higher
                    // start id only forwards the result to the follow-up request.
                    if (mLoader.request.startId <= 0) {
                        // loading显示
                        if (!CollectionUtils.isNotEmpty(((ComRecordNewsVo) result.results).records)) {
                            // An empty first page outside pull-refresh shows a progress dialog,
                            // which the next onLoadResult dismisses.
                            if (!mLoader.request.isPullRefresh) {
                                ProgressDialogUtils.showProgress(this, 0);
                            }
                        }
                        if (mLoader.request.isPullRefresh) {
                            // Pull-refresh replaces the whole list with the new page.
                            items.clear();
                        }
                        items.addAll(((ComRecordNewsVo) result.results).records);
                        adapter.notifyDataSetChanged();
                        requestLoad(mLoader.request.startId, mLoader.request.isPullRefresh, true, result.results);
                    } else {
                        requestLoad(mLoader.request.startId, mLoader.request.isPullRefresh, true, result.results);
                    }

                } else {
                    //去掉相同
                    items.removeAll(((ComRecordNewsVo) result.results).records);
                    // removeAll followed by addAll makes each incoming record replace any equal
                    // row already listed; sortItems restores the order afterwards.
                    items.addAll(((ComRecordNewsVo) result.results).records);
                    removeExistingItems((ComRecordNewsVo) result.results);

                    // Comment display follows the server's flag, overriding the value set in
                    // onCreate.
                    adapter.setShowComment(((ComRecordNewsVo) result.results).showComment);

                    getListController().hideNoData();
                    //空视图出现
                    if (!CollectionUtils.isNotEmpty(items)) {
                        getListController().setNoDataText(getString(R.string.no_follow_content));
                        getListController().showEmptyView();
                    }

                    // An empty page stops further load-more; otherwise read state is refreshed for
                    // all current rows.
                    if (!CollectionUtils.isNotEmpty(((ComRecordNewsVo) result.results).records)) {
                        getListController().setPullLoadEnabled(false);
                    } else {
                        updateLineVosInBackground();
                    }

                    adapter.notifyDataSetChanged();
                    getSupportLoaderManager().destroyLoader(0);
                }
                // Sorting runs after both phases, so appended and merged rows end up in compareTo
                // order.
                sortItems();
            }
        }
    }

    /**
     * Removes talk lines whose serverId appears in talkIds and legwork lines whose serverId
     * appears in legworkIds; rows of any other line type are logged and kept.
     */
    public void removeExistingItems(ComRecordNewsVo newsVo) {
        // Null id lists become empty lists, so nothing is removed for them.
        if (newsVo.legworkIds == null) {
            newsVo.legworkIds = new ArrayList<Long>();
        }
        if (newsVo.talkIds == null) {
            newsVo.talkIds = new ArrayList<Long>();
        }
        Iterator<Object> iterator = items.iterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof ComRecordLineVo) {
                ComRecordLineVo vo = (ComRecordLineVo) object;
                if (vo.lineType == LineType.TALK) {
                    if (newsVo.talkIds.contains(vo.serverId)) {
                        iterator.remove();
                    }
                } else if (vo.lineType == LineType.LEGWORK) {
                    if (newsVo.legworkIds.contains(vo.serverId)) {
                        iterator.remove();
                    }
                } else {
                    AppLogger.error("ComRecordNewsActivity", " error type:" + vo.lineType + " vo:" + vo);
                }
            }
        }
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void sortItems() {
        try {
            List<Comparable> comparables = new ArrayList<Comparable>();
            for (Object object : items) {
                if (object instanceof Comparable) { // 需要数据实现Comparable
                    comparables.add((Comparable) object);
                }
            }
            Collections.sort(comparables);

            items.clear();
            items.addAll(comparables);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean isRefreshLoader(Loader<?> loader) {
        return loader instanceof ComRecordNewsLoader && ((ComRecordNewsLoader) loader).isRefresh;
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * 更新已读未读
     */
    public void updateLineVosInBackground() {
        // Skipped once onDestroy has shut the executor down.
        if (!executor.isShutdown()) {
            // The snapshot is taken on the UI thread, so the background task never reads items
            // while it changes.
            final List<ComRecordLineVo> lineVos = new ArrayList<ComRecordLineVo>();
            for (Object object : items) {
                if (object instanceof ComRecordLineVo) {
                    lineVos.add((ComRecordLineVo) object);
                }
            }
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    // Marks the records read and fills their read counts off the UI thread.
                    ReportReadMarker.markRead(lineVos);
                    ComRecordFetcher.fillReadCounts(lineVos);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Each updated record replaces its equal row in items; rows removed
                            // while the task ran are skipped.
                            for (ComRecordLineVo vo : lineVos) {
                                if (items.contains(vo)) {
                                    items.set(items.indexOf(vo), vo);
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Shuts down the plugin's executor and this activity's own single-thread executor.
        funcPlugin.shutdownExecutor();
        executor.shutdown();
        super.onDestroy();
        // Loader 0 is released after the base class teardown.
        getSupportLoaderManager().destroyLoader(0);
    }

}
