/*
 * Shows the work-discussion list by hosting a WorkDiscussListFragment and feeding it data. On
 * create, the static discussList is copied into discussItems, and the fragment reads it back
 * through getItems() during its own onCreate. So whatever discussList holds before the activity
 * starts is what the list first shows. While the activity is started, a broadcast receiver pushes
 * single updates, full replacement lists and refresh requests into the fragment. An EventBus
 * subscription clears @-mention tips, and every pause asks ImGroupMessageService to sync
 * discussion groups.
 */
package com.garsadex.pocket.IM.activity.discuss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.refact.MessageReadStatusEvent;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.ImListProvider;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 群聊列表Activity
 */
public class DiscussListActivity extends BaseFragmentActivity implements View.OnClickListener, ImListProvider {

    private static final String TAG = DiscussListActivity.class.getSimpleName();

    private TitleBar titleBar;
    private WorkDiscussListFragment listFragment;

    private BroadcastReceiver actionReceiver;

    /** ImListVO对象集合 **/
    private List<ImListVO> discussItems;

    /**
     * Static hand-off slot that this class only reads: its value at creation becomes the initial
     * contents, and later changes go through discussItems instead.
     */
    public static List<ImListVO> discussList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initTitleBar();
        // Must run before the fragment is added, because the fragment's onCreate pulls its initial
        // items through getItems(), which returns discussItems.
        restoreDiscussList();
        listFragment = new WorkDiscussListFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_fragment, listFragment);
        FragmentUtils.commit(ft);

        // A registration failure is logged rather than thrown, so the screen still opens; without
        // registration onEventMain simply never fires.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        registerActionReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterActionReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A new service instance is created on every pause, so even briefly leaving the screen
        // starts one group sync.
        ImGroupMessageService svc = new ImGroupMessageService();
        svc.syncDiscussGroups();
    }



    /**
     * The receiver is created once and reused; onStart registers it and onStop unregisters it, so
     * broadcasts are handled only while the activity is visible.
     */
    private void registerActionReceiver() {
        if (actionReceiver == null) {
            actionReceiver = new ActionReceiver();
        }

        IntentFilter actionFilter = new IntentFilter(BroadcastActions.IM_UPDATE);
        actionFilter.addAction(BroadcastActions.DISCUSS_MSG_LOADED);
        actionFilter.addAction(BroadcastActions.ALERT_HANDLE_IM_END);
        registerReceiver(actionReceiver, actionFilter);
    }


    private void unregisterActionReceiver() {
        // Guards against unregistering before any receiver instance exists; the same instance
        // keeps register and unregister paired across start/stop cycles.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }


    private void initTitleBar() {
        titleBar = TitleBar.create(this, this, this, this,
                R.string.work_discuss, this, ImageButton.class, R.drawable.new_back_btn);
    }

    private void restoreDiscussList() {
        discussItems = discussList;
    }

    @Override
    public List<ImListVO> getItems() {
        return discussItems;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_title_left) { // 返回按钮
            finish();
        }
    }


    /**
     * 取消消息中@的提示
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMain(MessageReadStatusEvent eventObj) {
        // Runs on an EventBus background thread, not the UI thread; it forwards the sender id, the
        // discussion id and the highest read server id so the fragment can clear the @ tip for
        // that sender and discussion.
        if (eventObj != null) {
            // 消息已读的最大 serverId
            final long maxServerId = eventObj.msgMyReadServerId;
            // 消息发送者id
            final long fromServerId = eventObj.contactServerId;
            // 群聊ID
            final long discussId = eventObj.groupServerId;
            listFragment.clearAtTipsFor(fromServerId, discussId, maxServerId);
        }
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null intents are ignored; each recognised action is handled on its own branch, and
            // any other action has no effect.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (BroadcastActions.IM_UPDATE.equals(action)) {
                ImListVO item = intent.getParcelableExtra("MAIN");
                // Only items that are not topped and whose type is DISCUSSGROUP are merged; topped
                // conversations and other IM types sent on the same action are skipped here.
                if (item != null && !item.topped) {
                    if (item.imType == ImListVO.ImType.DISCUSSGROUP) {
                        listFragment.addOrUpdateItem(item);
                    }
                }
            } else if (BroadcastActions.DISCUSS_MSG_LOADED.equals(action)) {
                ArrayList<ImListVO> msgList = intent.getParcelableArrayListExtra(BroadcastActions.EXTRA_DISCUSS_MSG);
                // A loaded list replaces both the activity's copy and the fragment's contents, so
                // a later getItems() returns this newer list; if the extra is missing, nothing
                // changes.
                if (msgList != null) {
                    discussItems = msgList;
                    listFragment.replaceItems(discussItems);
                }
            } else if (BroadcastActions.ALERT_HANDLE_IM_END.equals(action)) {
                // This action carries no list; the fragment reloads from the local database
                // instead.
                listFragment.refreshDiscussList();
            }
        }
    }

}
