/*
 * Shows the list of followed public accounts by hosting SubscriptionNumberListFragment and driving
 * three loaders by id. It listens for new-message and refresh broadcasts between onStart and
 * onStop. Loader 1 runs MessageTaskLoader with 2; when it finishes, its list goes to the fragment,
 * the loader is destroyed and loader 2 (MessageTaskLoader with 3) starts, whose list replaces the
 * first one. Loader 3 runs MessageUpdateTaskLoader for an item passed in a bundle. The fragment
 * calls reloadList when it starts and requestUpdate when an item is clicked.
 */
package com.garsadex.pocket.IM.activity.subscriptonnumber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.pocket.IM.activity.message.MessageUpdateTaskLoader;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**关注公众号列表
 * 
 *
 */
public class SubscriptionNumberActivity extends BaseFragmentActivity implements
    LoaderManager.LoaderCallbacks<Object>, View.OnClickListener {
    private SubscriptionNumberListFragment listFragment;
    private BroadcastReceiver receiver;
    /**
     * requestUpdate stores the item under this key and onCreateLoader reads it back with the same
     * key.
     */
    private String extraKey = "data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // 动态设置标题
        TitleBarHelper.create(this, R.string.subscription_number, this, ImageButton.class, R.drawable.new_back_btn);
        
        // The fragment is added into R.id.fl_fragment; later broadcasts and loader results are
        // passed to this same instance.
        listFragment = new SubscriptionNumberListFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_fragment, listFragment);
        AndroidUtils.commitTransaction(ft);
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so the receiver is active
        // only while the screen is started.
        registerReceiverIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiverIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void registerReceiverIfNeeded() {
        // One receiver instance is created lazily and reused across start/stop cycles; one filter
        // covers both actions.
        if (receiver == null) {
            receiver = new SubscriptionReceiver();
        }
        IntentFilter intent = new IntentFilter(BroadcastActions.ACTION_NEW_MESSAGE);
        intent.addAction(BroadcastActions.ACTION_REFRESH_MESSAGES);
        this.registerReceiver(receiver, intent);
    }

    private void unregisterReceiverIfNeeded() {
        // The receiver field stays non-null after the first registration, so each onStop
        // unregisters the instance that the matching onStart registered.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    // 新消息数据接收
    private class SubscriptionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (BroadcastActions.ACTION_NEW_MESSAGE.equals(action)) {
                // Only items that are present, not hidden and of type SUBSCRIPTION_NUMBER are
                // merged into the list; other new messages are dropped.
                ImListVO data = intent
                    .getParcelableExtra("MAIN");
                if (data != null
                    && !data.hidden
                    && data.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER) {
                    listFragment.addOrUpdateItem(data);
                }
            }

            else if (BroadcastActions.ACTION_REFRESH_MESSAGES.equals(action)) {
                // A refresh broadcast starts the full two-step reload, first loader 1 and then
                // loader 2.
                reloadList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.view_title_left:
            finish();
            break;
        }
    }

    void reloadList() {
        // restartLoader discards any loader 1 still running and starts it again with no arguments.
        this.getSupportLoaderManager().restartLoader(1, null, this);
    }

    void requestUpdate(Parcelable data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(extraKey, data);
        // Restarting loader 3 with a new bundle means only the latest clicked item's update is
        // left to run.
        this.getSupportLoaderManager().restartLoader(3, bundle,
            this);
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle bundle) {
        AsyncTaskLoader<Object> loader = null;
        switch (id) {
            case 1: {
                loader = new MessageTaskLoader(this,
                    2);
                break;
            }
            case 2: {
                loader = new MessageTaskLoader(this,
                    3);
                break;
            }
            case 3: {
                Parcelable data = null;
                if (bundle != null) {
                    data = bundle.getParcelable(extraKey);
                }
                // Without an item in the bundle no loader is created and null is returned.
                if (data != null) {
                    loader = new MessageUpdateTaskLoader(this,
                        1, data);
                }
                break;
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        switch (loader.getId()) {
            case 1: {
                // Loader 1 fills the list first, then is destroyed and loader 2 is started, whose
                // result overwrites this list.
                listFragment.setData((List<ImListVO>) data);
                this.getSupportLoaderManager()
                    .destroyLoader(1);
                this.getSupportLoaderManager()
                    .restartLoader(2, null, this);
                break;
            }
            case 2: {
                listFragment.setData((List<ImListVO>) data);
                // Loader 3 has no case here, so its result is not applied to the list.
                this.getSupportLoaderManager().destroyLoader(2);
                break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Each known loader id is reset explicitly when the manager resets it.
        switch (loader.getId()) {
            case 1: {
                loader.reset();
                break;
            }
            case 2: {
                loader.reset();
                break;
            }
            case 3: {
                loader.reset();
                break;
            }
        }
    }
}
