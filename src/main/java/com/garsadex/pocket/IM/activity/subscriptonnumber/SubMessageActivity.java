/*
 * Hosts SubMessageListFragment, which lists either report or subscription-number conversations as
 * chosen by the "params" intent extra, and feeds it through numbered loaders. The fragment's
 * onStart calls restartListLoader and so starts a chain. First a local load (id 1, or 3 for
 * reports) fills the list and asks for subscription details. Then a server load (id 2, or 4)
 * refreshes the list and sets pendingRefresh before reloading locally once more. That last local
 * pass clears the flag and does not call the server again. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, patches single rows or restarts the list or update loaders.
 */
package com.garsadex.pocket.IM.activity.subscriptonnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.pocket.IM.activity.message.MessageUpdateTaskLoader;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.loader.SubscribeDetailLoader;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FreeListView;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubMessageActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {

    private SubMessageListFragment listFragment;
    private BroadcastReceiver receiver;
    /**
     * Compared against the name of ImType REPORT. Any other value, including null, gets the
     * subscription title and loader ids.
     */
    public String listType;//list类型：公众号或报告

    /**
     * Bundle key under which restartItemLoader stores the clicked item and case 5 reads it back.
     */
    private String dataKey = "data";
    //服务器数据加载完成后重新加载本地数据时置为true，避免再次请求服务器
    private AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        listType = getIntent().getStringExtra("params");
        //顶部标题
        TitleBar.create(this, this, this, this, (ImListVO.ImType.REPORT.name().equals(listType) ? R.string.msg_report : R.string.subscription_number), this,
                ImageButton.class, R.drawable.new_back_btn);

        // The fragment's onStart, not this method, starts the first list load.
        listFragment = new SubMessageListFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_fragment, listFragment);
        FragmentUtils.commit(fragmentTransaction);
        // Paired with unregisterMessageReceiver in onDestroy, so updates arrive for the whole
        // activity lifetime, including while it is stopped.
        registerMessageReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMessageReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void registerMessageReceiver() {
        if (receiver == null) {
            receiver = new MessageReceiver();
        }
        IntentFilter filter = new IntentFilter(BroadcastActions.IM_UPDATE);
        filter.addAction(BroadcastActions.ALERT_HANDLE_IM_END);
        filter.addAction(BroadcastActions.IM_SUB_MSG_UPDATE);
        registerReceiver(receiver, filter);
    }

    /**
     * 注销消息推送的receiver
     */
    private void unregisterMessageReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A pushed row in the "MAIN" extra is applied only if it is not topped and is a
            // subscription or report item. Both types are accepted whatever listType this screen
            // shows.
            if (BroadcastActions.IM_UPDATE.equals(action)) {
                ImListVO show = intent.getParcelableExtra("MAIN");
                if (show != null && !show.topped && (show.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER || show.imType == ImListVO.ImType.REPORT)) {
                    listFragment.addOrUpdateItem(show);
                }
            } else if (BroadcastActions.ALERT_HANDLE_IM_END.equals(action)) {
                // Reloads through the local list loader, which starts the server pass again unless
                // pendingRefresh is set.
                restartListLoader();
            } else if (BroadcastActions.IM_SUB_MSG_UPDATE.equals(action)) {
                restartUpdateLoader();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_title_left:
                finish();
                break;
        }
    }

    /**
     * Called by the fragment once its list and adapter are bound. A null or empty listType shows
     * nothing.
     */
    void showAdvert(FreeListView listView, BaseAdapter adapter) {
        if (TextUtils.isEmpty(listType)) {
            return;
        }
        //只有报告需要广告条
        if (ImListVO.ImType.REPORT.name().equals(listType)) {
            AdvertBanner.showListAdvert(this, listView, adapter, "imreportlist");
        }
    }

    /**
     * Carries the set of contact server ids that loadSubscribeDetails wraps into the request for
     * loader 8.
     */
    public class SubscribeParams {
        public HashSet<Long> serverIds = new HashSet<Long>();
    }

    //重启本地列表查询的loader
    void restartListLoader() {
        int loaderId = 1;
        // This reduces to a REPORT check: for REPORT the id is 3, and for any other value,
        // including null, it stays 1.
        if (!ImListVO.ImType.SUBSCRIPTION_NUMBER.name().equals(listType) && ImListVO.ImType.REPORT.name().equals(listType)) {
            loaderId = 3;
        }
        // restartLoader replaces any loader with the same id, so each broadcast starts the chain
        // afresh.
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    //重启item更新查询的loader
    void restartItemLoader(final Parcelable item) {
        // Loader 5 reloads one item; restarting it drops a pending load for an earlier clicked
        // item.
        Bundle bundle = new Bundle();
        bundle.putParcelable(dataKey, item);
        //加载单个网络item的使用id5
        getSupportLoaderManager().restartLoader(5, bundle, this);
    }

    void restartUpdateLoader() {
        int loaderId = 6;
        if (!ImListVO.ImType.SUBSCRIPTION_NUMBER.name().equals(listType) && ImListVO.ImType.REPORT.name().equals(listType)) {
            loaderId = 7;
        }
        getSupportLoaderManager().restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        // Stays null for unknown ids, for id 5 without an item and for id 8 without a bundle.
        Loader<Object> res = null;
        switch (id) {
            //更新本地/服务器数据
            case 1:
                // Ids 1 to 4 map to MessageTaskLoader modes 2 to 5. In onLoadFinished, 1 and 3 are
                // the local passes of the chain and 2 and 4 the server passes.
                res = new MessageTaskLoader(this, 2);
                break;
            //更新本地/服务器数据
            case 2:
                res = new MessageTaskLoader(this, 3);
                break;
            //更新本地/服务器数据
            case 3:
                res = new MessageTaskLoader(this, 4);
                break;
            //更新本地/服务器数据
            case 4:
                res = new MessageTaskLoader(this, 5);
                break;
            //更新本地单条数据，网络数据
            case 5:
                Parcelable item = null;
                if (bundle != null) {
                    item = bundle.getParcelable(dataKey);
                }
                if (item != null) {
                    res = new MessageUpdateTaskLoader(this, 1, item);
                }
                break;
            //更新本地/服务器数据
            case 6:
                // Ids 6 and 7 are MessageUpdateTaskLoader modes 2 and 3, and no item is passed.
                res = new MessageUpdateTaskLoader(this, 2, null);
                break;
            //更新本地/服务器数据
            case 7:
                res = new MessageUpdateTaskLoader(this, 3, null);
                break;
            case 8:
                if (bundle != null) {
                    LoaderRequest request = (LoaderRequest) bundle.getParcelable("params");
                    boolean keepData = bundle.getBoolean("status");
                    res = new SubscribeDetailLoader(this, request, keepData, 4);
                }
                break;
        }
        return res;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        int id = loader.getId();
        switch (id) {
            case 1:
                // Local subscription pass. It shows the rows, destroys loader 1 so the next
                // restart builds a new one, and asks for subscription details.
                listFragment.updateList((List) data);
                getSupportLoaderManager().destroyLoader(1);
                loadSubscribeDetails((List) data);
                // A set flag means this is the reload after the server pass, so the flag is
                // cleared and the chain stops; otherwise server loader 2 starts. Example: a first
                // start runs 1, then 2, then 1 again, and stops.
                if (pendingRefresh.get()) {
                    pendingRefresh.set(false);
                } else {
                    getSupportLoaderManager().restartLoader(2, null, this);
                }
                break;
            case 2:
                listFragment.updateList((List) data);
                getSupportLoaderManager().destroyLoader(2);
                // Set before restartListLoader so the following local pass ends the chain.
                pendingRefresh.set(true);
                restartListLoader();
                break;
            // Report counterpart of case 1, chaining to server loader 4, so a report screen runs
            // 3, 4, 3.
            case 3:
                listFragment.updateList((List) data);
                getSupportLoaderManager().destroyLoader(3);
                loadSubscribeDetails((List) data);
                if (pendingRefresh.get()) {
                    pendingRefresh.set(false);
                } else {
                    getSupportLoaderManager().restartLoader(4, null, this);
                }
                break;
            case 4:
                listFragment.updateList((List) data);
                getSupportLoaderManager().destroyLoader(4);
                pendingRefresh.set(true);
                restartListLoader();
                break;
            case 8:
                // Detail results are not applied here. Destroying loader 8 makes the next
                // initLoader(8) in loadSubscribeDetails create a new loader instead of reusing
                // this one.
                getSupportLoaderManager().destroyLoader(8);
                break;
        }
    }

    private void loadSubscribeDetails(List<ImListVO> list) {
        // Null data does nothing. Rows without a contact are skipped and duplicate server ids
        // collapse in the set, so three rows for two contacts request two ids.
        if (list != null) {
            SubscribeParams params = new SubscribeParams();
            HashSet<Long> set = new HashSet<>();
            for (ImListVO imListVO : list) {
                if (imListVO != null && imListVO.contact != null) {
                    set.add(imListVO.contact.serverId);
                }
            }
            // No ids means no detail request at all, only a log line.
            if (set.size() == 0) {
                AppLogger.info("SubMessageActivity", "public account info is empty");
                return;
            }
            params.serverIds = set;
            // initLoader, unlike restartLoader, reuses a loader 8 that is still active, so a call
            // while one is running does not start another.
            LoaderRequest request = BaseLoader.createRequest(0L, false, 0, params);
            getSupportLoaderManager().initLoader(8, BaseLoader.toBundle(request), this);
        }
    }


    @Override
    public void onLoaderReset(Loader<Object> loader) {
        int id = loader.getId();
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                loader.reset();
                break;
        }
    }
}
