/*
 * Shows a pull-to-refresh, paged list of communication record lines, either customer or
 * sales-opportunity records depending on extra_type. Every load runs on loader id 0 and reaches
 * handleLoadResult in two stages. A result from a loader whose status flag is false may put
 * first-page lines on screen and then restarts the loader with isByUser set and that result as
 * data. A result with status true is merged into items, filtered and shown. The items list is
 * shared with the adapter, and a single background thread enriches its lines before they are
 * swapped back in on the UI thread.
 */
package com.garsadex.pocket.subscribe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.subscriptonnumber.SubscriptionNumberActivity;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.customer.activity.CustomerRecordDetailActivity;
import com.garsadex.pocket.legwork.helper.ComRecordHelper;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.storage.service.ComRecordStore;
import com.garsadex.pocket.subscribe.adapter.ComRecordNewsAdapter;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.loader.ComRecordNewsLoader;
import com.garsadex.pocket.subscribe.vo.ComRecordNewsVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通讯动态界面
 */
public class ComRecordNewsActivity extends BaseListLoaderActivity {

    /**
     * Points at the running activity from onCreate until finish clears it.
     */
    public static ComRecordNewsActivity instance;
    private ComRecordNewsAdapter adapter;
    /**
     * Same list instance the adapter was built with, so changes here followed by
     * notifyDataSetChanged update the screen; it must not be replaced after createAdapter.
     */
    private List<Object> items;
    private ImageFetcher imageWorker;
    //类型 客户动态 商情动态
    private int contentType;

    /**
     * One worker thread, so background refreshes run one after another in submission order.
     */
    private ExecutorService executor;

    /**
     * Set to 1 when the from_activity extra names SubscriptionNumberActivity, and passed on to the
     * settings screen.
     */
    private int fromSubscription = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image fetcher and items must exist before super.onCreate, because createAdapter
        // reads both and adapter is used right after the base setup without being created here.
        instance = this;
        initImageWorker();
        items = new ArrayList<Object>();
        super.onCreate(savedInstanceState);
        readIntentExtras();

        executor = Executors.newSingleThreadExecutor();
        headerView.reset(true);

        // 0 shows customer records; 1 shows sales-opportunity records with the adapter configured
        // for that mode. Other values leave the title unset.
        switch (contentType) {
            case 0://客户动态
                titleBar.setTitleRes(R.string.customer_comunicate_record);
                break;
            case 1://销售机会动态
                titleBar.setTitleRes(R.string.salesopp_comunicate_record);
                adapter.configure(true);
                break;
        }

        loadFirstPage();
        getRefreshListView().setBackgroundColor(Color.parseColor("#ededed"));
    }

    @Override
    public void finish() {
        instance = null;
        super.finish();
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        LoaderResult<ComRecordNewsVo> loaderResult = (LoaderResult<ComRecordNewsVo>) result;
        handleLoadResult(loader, loaderResult);
    }


    public void initImageWorker() {
        ImageFetcherBuilder b = new ImageFetcherBuilder(this);
        this.imageWorker = b.imageFetcher;
        this.imageWorker.setLoadingBitmap((Bitmap) null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.imageWorker.setPaused(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Image loading is paused while the activity is not in the foreground and resumed in
        // onResume.
        this.imageWorker.setPaused(true);
    }

    public void readIntentExtras() {
        contentType = getIntent().getIntExtra("extra_type", 0);
        String from = getIntent().getStringExtra("from_activity");
        if (SubscriptionNumberActivity.class.getName().equals(from)) {
            fromSubscription = 1;
        }
    }


    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Only ComRecordLineVo entries react. Lines with new updates open the record detail.
        // Otherwise a TALK line opens CustomerRecordDetailActivity with the line itself as extra
        // and an empty customer name, and any other kind opens the legwork detail by record id and
        // subType.
        Object o = items.get(position);
        if (o instanceof ComRecordLineVo) {
            ComRecordLineVo vo = (ComRecordLineVo) o;
            if (vo.newCount > 0) {
                ActivityRouter.ComRecordRouter.openDetail(this, vo.recordId, false);
            } else {
                if (vo.kind == ComRecordHelper.ComRecordKind.TALK) {
                    Intent intent = new Intent();
                    intent.putExtra("comrecord", vo);
                    intent.putExtra("customerName", "");
                    intent.setClass(this, CustomerRecordDetailActivity.class);
                    startActivity(intent);
                } else {
                    ActivityRouter.LegworkRouter.openDetail(this, vo.recordId, vo.subType);
                }
            }

        }
    }


    @Override
    public void initTitleBar() {
        this.titleBar = TitleBarHelper.create(this, R.string.title_null, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.CENTER, ImageButton.class, R.drawable.title_setting);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
            case R.id.view_title_right:
                // The settings screen gets 1 for customer records and 2 for any other content
                // type, plus the fromSubscription marker.
                ActivityRouter.ComRecordSettingRouter.open(this, contentType == 0 ? 1L : 2L, fromSubscription);
                break;
        }
    }

    @Override
    public BaseAdapter createAdapter() {
        adapter = new ComRecordNewsAdapter(this, 2, items);
        adapter.setImageFetcher(this.listView, imageWorker);
        return adapter;
    }


    @Override
    public Loader<LoaderResult<ComRecordNewsVo>> onCreateLoader(int id, Bundle args) {
        // Returns null when no args are given; loadPage always supplies them through
        // BaseLoader.createArgs.
        ComRecordNewsLoader loader = null;
        if (args != null) {
            boolean status = args.getBoolean("status");
            LoaderRequest lr = args.getParcelable("params");
            loader = new ComRecordNewsLoader<Object>(this, lr, status, contentType);
        }
        return loader;
    }

    public void loadPage(long serverId, boolean isRefresh, boolean isByUser, Object data) {
        // Pages hold 10 entries. restartLoader with the fixed id 0 drops any running load on that
        // id and starts a new one with these args.
        Bundle args = BaseLoader.createArgs(serverId, isRefresh, 10, data, isByUser);
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public void loadFirstPage() {
        headerView.show();
        // serverId 0 marks the first page, which handleLoadResult recognises by serverId <= 0.
        loadPage(0L, false, false, null);
    }

    @Override
    public void loadNextPage() {
        //判断id
        if (CollectionUtils.isNotEmpty(items)) {
            // The serverId of the last item is the paging cursor for the next page; with an empty
            // list nothing is requested.
            long serverId = ((ComRecordLineVo) items.get(items.size() - 1)).serverId;
            loadPage(serverId, false, false, null);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        headerView.reset(true);
        loadPage(0L, true, false, null);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        loadNextPage();
    }

    @Override
    public void handleLoadResult(Loader loader, LoaderResult result) {
        DialogUtils.dismissProgress();
        if (null == result) {
            return;
        }
        getRefreshListView().onRefreshComplete();
        if (result.isError) {
            // The error state replaces the list only when nothing is shown yet; otherwise the
            // current lines stay and only the message appears.
            if (!CollectionUtils.isNotEmpty(items)) {
                handleLoadError(loader, result);
            }
            // 只提示错误信息
            showError(new ErrorHandler().getMessage(this, result.errorCode));
        } else {
            // Missing data or lines become empty objects so the rest of the method can read them
            // without null checks.
            if (result.data == null) {
                result.data = new ComRecordNewsVo();
            }

            ComRecordNewsVo vo = (ComRecordNewsVo) result.data;
            if (vo.lines == null) {
                vo.lines = new ArrayList<>();
            }

            if (!isRefreshLoader(loader)) {
                //先加载动态
                getSupportLoaderManager().destroyLoader(0);
                BaseLoader baseLoader = (BaseLoader) loader;
                LoaderRequest loaderRequest = baseLoader.request;
                // serverId <= 0 means the first page or a pull refresh: lines go on screen at
                // once, and the list is cleared first only for a refresh. With a positive serverId
                // this stage's lines are not shown, only passed on to the next run.
                if (loaderRequest.serverId <= 0) {
                    if (!CollectionUtils.isNotEmpty(((ComRecordNewsVo) result.data).lines) && !loaderRequest.isRefresh) {
                        //没有动态
                        DialogUtils.showLoading(this, 0);
                    }

                    //第一次加载动态 或者下拉刷新
                    if (loaderRequest.isRefresh) {
                        //下拉刷新
                        items.clear();
                    }
                    items.addAll(((ComRecordNewsVo) result.data).lines);
                    adapter.notifyDataSetChanged();
                    // The next run carries isByUser true and this result as its data.
                    loadPage(loaderRequest.serverId, loaderRequest.isRefresh, true, result.data);
                } else {
                    //上拉加载分页
                    loadPage(loaderRequest.serverId, loaderRequest.isRefresh, true, result.data);
                }
            } else {
                //1.删除list中重复的
                items.removeAll(((ComRecordNewsVo) result.data).lines);
                //2.加入新的
                items.addAll(((ComRecordNewsVo) result.data).lines);
                // removeAll followed by addAll swaps every line equal to a new one for the new
                // instance and appends it. removeItemsOf then drops lines whose ids the result
                // lists in talkIds or legworkIds.
                removeItemsOf((ComRecordNewsVo) result.data);
                adapter.configure(((ComRecordNewsVo) result.data).config);
                getRefreshListView().onLoadMoreComplete();
                if (!CollectionUtils.isNotEmpty(items)) {
                    getRefreshListView().setEmptyText(getString(R.string.no_content));
                    getRefreshListView().showEmptyView();
                }
                // An empty page turns off load-more; a page with lines triggers the background
                // refresh of all lines.
                if (!CollectionUtils.isNotEmpty(((ComRecordNewsVo) result.data).lines)) {
                    getRefreshListView().setLoadMoreEnabled(false);
                } else {
                    refreshLineVosInBackground();
                }
                adapter.notifyDataSetChanged();
                getSupportLoaderManager().destroyLoader(0);
            }
            sortItems();
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {

    }


    /**
     * Null id lists become empty ones. TALK lines are matched by recordId against talkIds and
     * LEGWORK lines against legworkIds; other kinds are only logged and kept, and objects that are
     * not lines are left alone. The iterator's remove avoids a ConcurrentModificationException
     * while walking items.
     */
    public void removeItemsOf(ComRecordNewsVo vo) {
        if (vo.legworkIds == null) {
            vo.legworkIds = new ArrayList<>();
        }
        if (vo.talkIds == null) {
            vo.talkIds = new ArrayList<>();
        }


        Iterator<Object> it = items.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            if (obj instanceof ComRecordLineVo) {
                ComRecordLineVo lineVo = (ComRecordLineVo) obj;
                if (lineVo.kind == ComRecordHelper.ComRecordKind.TALK) {
                    if (vo.talkIds.contains(lineVo.recordId)) {
                        //已经获取了更新内容的
                        it.remove();
                    }
                } else if (lineVo.kind == ComRecordHelper.ComRecordKind.LEGWORK) {
                    if (vo.legworkIds.contains(lineVo.recordId)) {
                        //已经获取了更新内容的
                        it.remove();
                    }
                } else {
                    AppLogger.info("ComRecordNewsActivity", " error type:" + lineVo.kind + " vo:" + lineVo);
                }
            }
        }

    }

    /**
     * Only Comparable items survive, sorted by their natural order. If the sort throws, for
     * instance on mutually incomparable types, items stays as it was, because clearing happens
     * only after the sort succeeds.
     */
    public void sortItems() {
        try {
            List<Comparable> temp = new ArrayList<Comparable>();
            for (Object o : items) {
                if (o instanceof Comparable) {
                    temp.add((Comparable) o);
                }
            }
            Collections.sort(temp);
            items.clear();
            items.addAll(temp);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Loaders of any other type count as the first stage.
     */
    public boolean isRefreshLoader(Loader<?> loader) {
        if (loader instanceof ComRecordNewsLoader) {
            return ((ComRecordNewsLoader) loader).status;
        }
        return false;
    }

    /**
     * The lines are copied out of items on the UI thread so the worker never iterates the shared
     * list; nothing is queued once the executor is shut down.
     */
    public void refreshLineVosInBackground() {
        if (!executor.isShutdown()) {
            final List<ComRecordLineVo> lines = new ArrayList<ComRecordLineVo>();
            for (Object o : items) {
                if (o instanceof ComRecordLineVo) {
                    lines.add((ComRecordLineVo) o);
                }
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ComRecordStore.loadLocal(lines);
                    ComRecordHelper.fill(lines);
                    // Back on the UI thread, each enriched line replaces the equal entry in items;
                    // lines removed from items in the meantime are skipped by the contains check.
                    ComRecordNewsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ComRecordLineVo vo : lines) {
                                if (items.contains(vo)) {
                                    int index = items.indexOf(vo);
                                    items.set(index, vo);
                                }
                            }
                            refreshList();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutting down the executor lets an already queued task finish but rejects new ones,
        // which refreshLineVosInBackground checks through isShutdown.
        getSupportLoaderManager().destroyLoader(0);
        executor.shutdown();
    }
}
