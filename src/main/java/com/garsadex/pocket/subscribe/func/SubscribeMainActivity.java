/*
 * Shows a vertical list of subscription rows loaded through loader id 0. onResume starts the
 * loader, and handleLoadResult fills the list and destroys the loader. While the finished loader
 * was not refreshing, handleLoadResult restarts it with the previous response and status true.
 * Between onResume and onPause, a broadcast receiver reloads rows from local storage on a
 * single-thread executor and applies them on the UI thread. A tapped row opens a destination
 * chosen from its status and id, and finish reopens the main screen before closing.
 */
package com.garsadex.pocket.subscribe.func;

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
import android.widget.LinearLayout;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.RecyclerViewUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.adapter.SubscribeListAdapter;
import com.garsadex.pocket.subscribe.loader.SubMainLoader;
import com.garsadex.pocket.subscribe.model.SubscribeApi;
import com.garsadex.pocket.subscribe.model.SubscribeIds;
import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;
import com.garsadex.pocket.subscribe.vo.SubscribeLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SubscribeMainActivity extends BaseImageCacheActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {

    private RecyclerView recyclerView;
    private SubscribeListAdapter adapter;
    /**
     * Rows in display order, subscribes first and then unsubscribes. The list is cleared and
     * refilled in place rather than replaced, and onItemClick indexes it by the tapped position.
     */
    private List<SubscribeLineVo> subscribeLines;
    private ImageWorker imageWorker;

    /**
     * Replaced by a new receiver on each registerChangeReceiver and unregistered in onPause, so
     * change broadcasts are handled only while the screen is resumed.
     */
    SubscribeChangeReceiver changeReceiver;
    /**
     * Runs local subscription queries off the UI thread one at a time. onDestroy shuts it down,
     * after which the receiver stops submitting work.
     */
    private ExecutorService executor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_subscribe);
        // The list must exist before initAdapter, which hands it to the adapter.
        subscribeLines = new ArrayList<SubscribeLineVo>();
        initTitleBar();
        initRecyclerView();
        // The image worker must be set up before initAdapter so the adapter receives a non-null
        // image loader.
        initImageWorker();
        initAdapter();
        // Created in onCreate, before onResume registers the receiver that uses it, so the
        // receiver never sees it null.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void finish() {
        MainIntentManager manager = new MainIntentManager();
        // Clear-top with single-top brings an existing main screen instance forward at index 1
        // rather than stacking a new one. Every way out of this screen, including the back button,
        // goes through here.
        manager.startAtIndexWithFlags(this, 1,
                "from_subscribe_main", Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        super.finish();
    }

    public void initImageWorker() {
        imageWorker = new ImageWorker2(this).imageFetcher;
        imageWorker.setLoadingBitmap((Bitmap) null);
        imageWorker.setUseDefaultImages(false);
        imageWorker.setCompressFormat(Bitmap.CompressFormat.PNG);
    }

    public void initTitleBar() {
        // The left image button's clicks arrive in onClick under id view_title_left.
        TitleBar.create(this, this, this, this, R.string.subscribe_account, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER)
                .hideBottomLine();
    }

    public void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerViewUtils.setLinearLayout(recyclerView, LinearLayout.VERTICAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown lets a queued query finish but refuses new ones; the receiver checks
            // isShutdown before submitting.
            executor.shutdown();
        }
    }

    public void initAdapter() {
        adapter = new SubscribeListAdapter(this, subscribeLines);
        adapter.setImageLoader(imageWorker);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    @Override
    public Loader<LoaderResult<SubscribeLineRspVo>> onCreateLoader(int id, Bundle args) {
        SubMainLoader loader = null;
        // Returns a null loader when args is null; onResume always supplies a bundle, with the
        // request under "params" and a flag under "status".
        if (args != null) {
            LoaderRequest params = (LoaderRequest) args.getParcelable("params");
            loader = new SubMainLoader(this, params, args.getBoolean("status"));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: only SubMainLoader results are expected on this callback.
        handleLoadResult(loader, (LoaderResult<SubscribeLineRspVo>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // initLoader reuses a live loader with id 0 instead of creating one, so resuming does not
        // restart a load that is still in progress.
        Bundle b = BaseLoader.createBundle(0L, false, 0, null);
        getSupportLoaderManager().initLoader(0, b, this);
        registerChangeReceiver();
    }


    @Override
    protected void onPause() {
        super.onPause();
        unregisterChangeReceiver();
    }

    public void registerChangeReceiver() {
        changeReceiver = new SubscribeChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.SUBSCRIBE_CHANGE);
        registerReceiver(changeReceiver, intentFilter);
    }

    public void unregisterChangeReceiver() {
        try {
            unregisterReceiver(changeReceiver);
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Dismisses the progress dialog first, whatever the outcome, then acts only for SubMainLoader.
     * On success it replaces all rows, and a null response leaves the list empty; on error it
     * keeps the old rows and logs the code. Example: a first load with refreshing false shows its
     * rows, then restarts loader 0 carrying that response with status true. When a later load
     * reports refreshing, it replaces the rows and leaves loader 0 destroyed.
     */
    public void handleLoadResult(Loader<LoaderResult<SubscribeLineRspVo>> loader, LoaderResult<SubscribeLineRspVo> result) {
        ProgressDialogUtils.dismissProgress();
        if (loader instanceof SubMainLoader) {
            SubMainLoader pLoader = (SubMainLoader) loader;
            // result itself is read without a null check.
            SubscribeLineRspVo rspVo = result.results;
            if (!result.error) {
                subscribeLines.clear();
                if (rspVo != null) {
                    // addAll needs both lists non-null whenever a response is present.
                    subscribeLines.addAll(rspVo.subscribes);
                    subscribeLines.addAll(rspVo.unsubscribes);
                }
                adapter.notifyDataSetChanged();
            } else {
                AppLogger.info("SubscribeMainActivity", "订阅号主列表加载失败:" + result.errorCode);
            }
            // Destroyed on every result, so a later onResume initLoader creates a fresh loader
            // instead of reusing a finished one.
            getSupportLoaderManager().destroyLoader(0);
            //处理从本地返回的数据
            if (!pLoader.refreshing) {
                Bundle b = BaseLoader.createBundleWithStatus(0L, false, 0, rspVo, true);
                getSupportLoaderManager().restartLoader(0, b, this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubscribeLineVo vo = subscribeLines.get(position);
        // Status 1 opens the subscription itself, 2 and 3 open its detail page, and any other
        // status does nothing.
        switch (vo.status) {
            case 1:
                // A missing picture passes an empty file key.
                if (SubscribeIds.isSpecialSubscribe(vo.subscribeId)) {
                    SubscribeIntentManager.openContactChat(SubscribeMainActivity.this, vo.subscribeId, vo.name, vo.picture != null ? vo.picture.fileKey : "");
                } else if (vo.subscribeId == 14L) {
                    Contact contact = new Contact();
                    contact.serverId = SubscribeIds.getPublicAccountSid(vo.subscribeId);
                    contact.pidType = PidType.PUBLIC;
                    contact.name = vo.name;

                    String label = vo.picture != null ? vo.picture.fileKey : "";
                    if (!TextUtils.isEmpty(label)) {
                        contact.thumbLabel = label;
                    }
                    ScheduleNavigator.startTodayList(this, contact.serverId, contact);
                } else
                    SubscribeIntentManager.openSubscribeByName(SubscribeMainActivity.this, vo.subscribeId, vo.name);
                break;
            case 2:
            case 3:
                SubscribeIntentManager.openSubscribeDetail(SubscribeMainActivity.this, vo.subscribeId);
                break;
        }
    }

    /**
     * On a SUBSCRIBE_CHANGE broadcast, re-reads subscriptions locally and replaces the rows, the
     * same way handleLoadResult does on success.
     */
    public class SubscribeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once onDestroy has shut the executor down, the broadcast is ignored, since execute
            // would otherwise reject the task.
            if (!executor.isShutdown())
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread; only the list and adapter updates below go
                        // back to the UI thread.
                        final Callback.CallbackInfo info = SubscribeApi.queryLocalSubscribes(1);
                        final SubscribeLineRspVo rspVo = (SubscribeLineRspVo) info.data;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (info.error) {
                                    AppLogger.info("SubscribeMainActivity", " query subscribe Local beError:" + info.errorCode);
                                } else {
                                    // Rows are left untouched when the screen is finishing or the
                                    // query returned no data.
                                    if (!isFinishing() && rspVo != null) {
                                        subscribeLines.clear();
                                        if (rspVo != null) {
                                            subscribeLines.addAll(rspVo.subscribes);
                                            subscribeLines.addAll(rspVo.unsubscribes);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    }
                });
        }
    }
}
