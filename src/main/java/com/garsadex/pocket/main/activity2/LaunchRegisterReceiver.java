/*
 * Owns the launch activity's receivers and its EventBus subscription. Each register method creates
 * a new receiver and registers it on the activity, or on LocalBroadcastManager for the local one.
 * Each unregister method does nothing for a receiver that was never created and catches failures.
 * The EventBus subscription is tied to the network receiver pair, and it delivers message-read
 * events that clear @ tips in the message fragment.
 */
package com.garsadex.pocket.main.activity2;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.garsadex.pocket.IM.activity.refact.MessageReadStatusEvent;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.fragment.MessageFragment;
import com.garsadex.pocket.receiver.ConnectReciver;
import com.garsadex.pocket.receiver.NetChangeReciver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 注册一堆的广播 */
class LaunchRegisterReceiver {
    /**
     * Used as the Context for every registration and unregistration, and passed into the receivers
     * it creates.
     */
    private LaunchActivity activity;
    private final String tag = "LaunchRegisterReceiver";

    // 注册网络监测
    private NetChangeReciver netReceiver;
    // 注册主标签页面广播
    private LaunchReceiver launchReceiver;
    // 注册连接服务器的广播
    private ConnectReciver connectReceiver;
    // 注册本地广播
    private LaunchLocalReceiver localReceiver;

    LaunchRegisterReceiver(LaunchActivity activity) {
        this.activity = activity;
    }

    public void registerNetReceiver() {
        // Each call makes a new instance; the unregister call only removes the most recent one.
        netReceiver = new NetChangeReciver();
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(netReceiver, f);

        try {
            // EventBus registration rides on the network receiver; an exception such as a
            // duplicate registration is logged and not rethrown.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }
    }

    // 取消网络监测注册
    public void unregisterNetReceiver() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
        // that is caught and logged.
        if (netReceiver != null) {
            try {
                activity.unregisterReceiver(netReceiver);
            } catch (Exception e) {
                AppLogger.logException(tag, e);
            }
        }
        try {
            // Runs even when netReceiver is null, so the EventBus subscription is released either
            // way.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }
    }

    public void registerConnectReceiver() {
        // Listens for the same connectivity action as netReceiver; the two are registered and
        // removed separately.
        connectReceiver = new ConnectReciver();
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(connectReceiver, f);
    }

    public void unregisterConnectReceiver() {
        if (connectReceiver != null) {
            try {
                activity.unregisterReceiver(connectReceiver);
            } catch (Exception e) {
                AppLogger.logException(tag, e);
            }
        }
    }

    public void registerLaunchReceiver() {
        // Every action listed here must have a matching branch in LaunchReceiver.onReceive to have
        // any effect.
        launchReceiver = new LaunchReceiver(activity);
        IntentFilter f = new IntentFilter();
        f.addAction(BroadcastActions.ALERT_NOTIFY_NUMBER);
        f.addAction(BroadcastActions.ALERT_UNTREAT_UPDATE);
        f.addAction(BroadcastActions.ALERT_IM_NUMBER);
        f.addAction(BroadcastActions.ALERT_HANDLE_IM_END);
        f.addAction(BroadcastActions.ALERT_WORKFLOW_NUMBER);
        f.addAction(BroadcastActions.NEW_VERSION);

        f.addAction(BroadcastActions.IM_SEND_STATUS);
        f.addAction(BroadcastActions.NOTIFY_STATUS);
        f.addAction(BroadcastActions.IM_UPDATE);
        f.addAction(BroadcastActions.WEB_LOGIN_STATUS);
        f.addAction(BroadcastActions.SOCKET_CONNECT_STATUS);
        f.addAction(BroadcastActions.LOGIN_SET_PHOTO);
        f.addAction("action_appcenter_table_change");

        // Handled by the standalone check at the top of LaunchReceiver.onReceive.
        f.addAction(BroadcastActions.PRODUCE_CHANGE);
        activity.registerReceiver(launchReceiver, f);
    }

    public void unregisterLaunchReceiver() {
        if (launchReceiver != null) {
            try {
                activity.unregisterReceiver(launchReceiver);
            } catch (Exception e) {
            }
        }
    }

    /* 注册本地广播 */
    public void registerLocalReceiver() {
        localReceiver = new LaunchLocalReceiver(activity);
        IntentFilter f = new IntentFilter();
        // 收藏改变
        f.addAction(BroadcastActions.COLLECTION_CHANGE_RECEIVER);
        // 清理缓存
        f.addAction(BroadcastActions.DELETE_APP_CACHE);

        // Only in-app local broadcasts reach this receiver, and it must be removed through the
        // same LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).registerReceiver(localReceiver, f);
    }

    /* 取消注册本地广播 */
    public void unregisterLocalReceiver() {
        if (localReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(localReceiver);
            } catch (Exception e) {
            }
        }
    }

    /* 消息已读的监听 */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMain(MessageReadStatusEvent event) {
        // ThreadMode.BACKGROUND delivers this off the main thread, so clearAtTipsFor is called
        // from a background thread; a null fragment drops the event.
        if (event != null) {
            long msgReadMySid = event.msgMyReadServerId;
            long pid = event.contactServerId;
            long gid = event.groupServerId;
            MessageFragment fragment = activity.getMessageFragment();
            if (fragment != null) {
                fragment.clearAtTipsFor(pid, gid, msgReadMySid);
            }
        }
    }
}
