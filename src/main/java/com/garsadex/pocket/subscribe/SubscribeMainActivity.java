/*
 * Shows the subscription account list in a RecyclerView and keeps it current. Each onResume starts
 * loader 0, and handleLoadResult refills the shared subscribeLines list with firstLines followed
 * by secondLines. It then destroys the loader and, unless that loader reports refreshed, restarts
 * it with a refresh bundle that carries the data just received. While the screen is resumed, a
 * broadcast receiver reacts to subscription-change actions: it queries SubscribeModel on a single
 * background thread and swaps the list contents on the UI thread. Item taps dispatch on the line's
 * type and sid to different screens or to a chat.
 */
package com.garsadex.pocket.subscribe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.ImChatOpener;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.RecyclerUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.subscribe.SubscribeLineAdapter;
import com.garsadex.pocket.subscribe.loader.SubMainLoader;
import com.garsadex.pocket.subscribe.model.SubscribeModel;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 订阅号主列表
 */
public class SubscribeMainActivity extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    //订阅变化时，副线程加载后通知主线程更新UI
    SubscribeChangeReceiver receiver;

    //订阅号列表展示
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SubscribeLineAdapter adapter;
    /**
     * One list instance is shared by the adapter, the loader path and the broadcast path; it is
     * only cleared and refilled in place, so the adapter's reference never goes stale.
     */
    private List<SubscribeLineVo> subscribeLines;

    /**
     * A single thread runs broadcast-triggered queries one at a time, so two quick broadcasts
     * cannot apply their results out of order.
     */
    private ExecutorService executor;
    /**
     * 订阅号图标加载工具
     */
    private ImageFetcher imageFetcher;

    /**
     * Order matters: the list must exist before initAdapter hands it over, and both the
     * RecyclerView and the image fetcher must be set up first, or setAdapter and setImageFetcher
     * would receive null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_subscribe);

        subscribeLines = new ArrayList<SubscribeLineVo>();

        initTitleBar();
        initRecyclerView();
        initImageFetcher();
        initAdapter();

        // 创建副线程的单线程池
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Passing a null loading bitmap means no placeholder is drawn while icons load, and fade-in is
     * turned off so icons appear at once.
     */
    public void initImageFetcher() {
        ImageFetcherBuilder builder = new ImageFetcherBuilder(this);
        imageFetcher = builder.imageFetcher;
        imageFetcher.setLoadingBitmap((Bitmap) null);
        imageFetcher.setImageFadeIn(false);
    }


    /**
     * Sets a back-style image button on the left and nothing on the right; clicks reach onClick on
     * this activity.
     */
    public void initTitleBar() {
        TitleBarHelper.create(this, R.string.subscribe_account, this,
                ImageButton.class, R.drawable.new_back_btn,
                TitleBarHelper.NONE
        )
                .apply();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutManager = RecyclerUtils.setLinearLayoutManager(recyclerView, 1);
    }

    /**
     * shutdown lets an already queued query finish but makes the receiver's isShutdown check
     * reject new work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (executor != null) {
            executor.shutdown();
        }

    }

    public void initAdapter() {
        adapter = new SubscribeLineAdapter(this, subscribeLines);
        adapter.setImageFetcher(imageFetcher);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only the left title view is handled; any other click id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    /**
     * Reads the LoaderRequest stored under "params" and the boolean "status" from the bundle; with
     * no bundle it returns null.
     */
    @Override
    public Loader<LoaderResult<SubscribeLineRspVo>> onCreateLoader(int id, Bundle args) {
        SubMainLoader loader = null;
        if (args != null) {
            LoaderRequest request = (LoaderRequest) args.getParcelable("params");
            loader = new SubMainLoader(this, request, args.getBoolean("status"));
        }
        return loader;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because handleLoadResult destroys loader 0 after each result, each later onResume
        // normally creates a fresh loader instead of reusing a finished one.
        Bundle bundle = BaseLoader.createBundle(0, false, 0, null);
        getSupportLoaderManager().initLoader(0, bundle, this);

        // Registration is paired with unregisterChangeReceiver in onPause, so broadcasts only
        // update the list while the screen is in front.
        registerChangeReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterChangeReceiver();
    }


    /**
     * The raw callback types are cast back to the generic loader and result types used by
     * handleLoadResult.
     */
    @Override
    public void onLoadFinished(Loader loader, Object result) {
        handleLoadResult((Loader<LoaderResult<SubscribeLineRspVo>>) loader, (LoaderResult<SubscribeLineRspVo>) result);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * The progress dialog is dismissed before any check, so it closes even when the loader is not
     * a SubMainLoader.
     */
    public void handleLoadResult(Loader<LoaderResult<SubscribeLineRspVo>> loader, LoaderResult<SubscribeLineRspVo> result) {
        DialogUtils.dismissProgress();

        if (!(loader instanceof SubMainLoader)) {
            return;
        }

        SubMainLoader subLoader = (SubMainLoader) loader;
        SubscribeLineRspVo rspData = result.data;

        // On success the list is cleared even when data is null, which shows an empty list; on
        // failure the old rows stay and only the error code is logged.
        if (!result.failed) {
            subscribeLines.clear();
            if (rspData != null) {
                // 填充数据
                subscribeLines.addAll(rspData.firstLines);
                subscribeLines.addAll(rspData.secondLines);
            }
            adapter.notifyDataSetChanged();
        } else {
            AppLogger.error("SubscribeMainActivity", "\u8ba2\u9605\u53f7\u4e3b\u5217\u8868\u52a0\u8f7d\u5931\u8d25:" + result.errorCode);
        }

        // The loader is destroyed first so that restartLoader builds a new one from the refresh
        // bundle; the chain ends when a finished loader has refreshed set.
        getSupportLoaderManager().destroyLoader(0);

        if (!subLoader.refreshed) {
            getSupportLoaderManager().restartLoader(0, BaseLoader.createRefreshBundle(0, false, 0, rspData, true),
                    SubscribeMainActivity.this);
        }

    }

    /**
     * onReceive runs on the main thread, so the query is moved to the executor, and the result is
     * posted back because the adapter must be notified on the UI thread.
     */
    public class SubscribeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Once onDestroy has shut the executor down, execute would throw
            // RejectedExecutionException; this check avoids that.
            if (!executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final ResultCallback.CallbackResult result = SubscribeModel.querySubscribeLines();
                        final SubscribeLineRspVo rspVo = (SubscribeLineRspVo) result.data;

                        // 更新到UI线程中
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.isError) {
                                    AppLogger.error("SubscribeMainActivity", " query subscribe Local beError:" + result.errorCode);
                                } else {
                                    // Results are dropped when the activity is finishing or the
                                    // query returned no data, so an empty response never wipes the
                                    // current list here.
                                    if (SubscribeMainActivity.this.isFinishing() || rspVo == null) {
                                        return;
                                    }
                                    subscribeLines.clear();
                                    if (rspVo != null) {
                                        // 填充数据
                                        subscribeLines.addAll(rspVo.firstLines);
                                        subscribeLines.addAll(rspVo.secondLines);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * 注册订阅变化广播
     */
    public void registerChangeReceiver() {
        // A new receiver object is created on every onResume; the previous one was unregistered in
        // onPause.
        receiver = new SubscribeChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_SUBSCRIBE_CHANGE);

        registerReceiver(receiver, filter);
    }

    /**
     * Any exception or error from unregistering is swallowed so that onPause cannot crash here.
     */
    public void unregisterChangeReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        } catch (Error error) {
        }

    }

    /**
     * The position indexes subscribeLines directly, so it relies on the adapter showing that list
     * in the same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubscribeLineVo subscribeLineVo = subscribeLines.get(position);
        switch (subscribeLineVo.type) {
            // Type 1 lines are fixed entries chosen by sid: 3 opens CusAnalysisListActivity, 1 and
            // 2 open the module launcher with index 0 or 1, and 4 opens a chat. Any other sid does
            // nothing.
            case 1: {
                if (subscribeLineVo.sid == 3L) {
                    Intent intent = new Intent(this, CusAnalysisListActivity.class);
                    startActivity(intent);
                } else if (subscribeLineVo.sid == 1L) {
                    ActivityRouter.moduleLauncher.open(SubscribeMainActivity.this, 0);
                } else if (subscribeLineVo.sid == 2L) {
                    ActivityRouter.moduleLauncher.open(SubscribeMainActivity.this, 1);
                }else if (subscribeLineVo.sid == 4L){
                    // The chat target is a Contact built from the line's serverId and name with
                    // the SUBSCRIPTION pid type; thumbLabel is set only when the icon exists and
                    // has a non-empty fileKey.
                    Contact c=new Contact();
                    c.serverId=subscribeLineVo.serverId;
                    c.pidType=PidType.SUBSCRIPTION;
                    c.name=subscribeLineVo.name;
                    if (subscribeLineVo.icon!=null && !TextUtils.isEmpty(subscribeLineVo.icon.fileKey)){
                        c.thumbLabel = subscribeLineVo.icon.fileKey;
                    }
                    new ImChatOpener().openChat(this,c,null);
                }
                break;
            }
            case 2:
            // Types 2 and 3 both open the detail screen, passing the sid as a long extra; unknown
            // types fall through to default and do nothing.
            case 3: {
                Intent intent = new Intent(this, SubscribeDetailActivity.class);
                intent.putExtra("sid", subscribeLineVo.sid);
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }

    }

}
