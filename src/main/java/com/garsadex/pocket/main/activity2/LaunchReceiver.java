/*
 * Routes broadcasts for the launch activity to that activity and its message fragment. Nothing
 * runs unless the activity has a tab host and an intent arrived. IM updates, send results and
 * status changes patch the fragment's list in place when it is reachable. Otherwise, or when the
 * patch finds no matching item, loader 0 is restarted so the data is reloaded. Product and
 * new-version notices refresh the mine data, and several registered actions get no handling.
 */
package com.garsadex.pocket.main.activity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.fragment.MessageFragment;

/** 系统主页面广播监听所有 */
class LaunchReceiver extends BroadcastReceiver {
    /**
     * Read for its tab host, loaders, selected tab and message fragment on every broadcast.
     */
    private LaunchActivity activity;
    private final String tag = "LaunchReceiver";

    LaunchReceiver(LaunchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null tab host drops every action, including the ones that only touch mine data.
        if (activity.tabHost == null || intent == null) return;
        // A standalone check rather than part of the chain below, so it runs before the chain; the
        // chain itself has no branch for this action.
        if (BroadcastActions.PRODUCE_CHANGE.equals(intent.getAction())) {
            activity.resetMineData();
        }
        if (BroadcastActions.ALERT_NOTIFY_NUMBER.equals(intent.getAction())) { // 不处理
        } else if (BroadcastActions.ALERT_UNTREAT_UPDATE.equals(intent.getAction())) { // 更新msgItems
            // Loader 1 is restarted only while a message fragment exists.
            if (getMessageFragment() != null) {
                activity.getSupportLoaderManager().restartLoader(1, null,
                        activity);
            }
        } else if (BroadcastActions.ALERT_IM_NUMBER.equals(intent.getAction()))// 不处理
        {

        } else if (BroadcastActions.ALERT_HANDLE_IM_END.equals(intent.getAction())) { // 处理完im后的逻辑
            if (activity.tabHost != null) {
                // Loader 0 is the reload used whenever the fragment can't be patched; each such
                // branch first checks isLoaderStarted(0).
                if (!activity.isLoaderStarted(0)) {
                    activity.getSupportLoaderManager().restartLoader(0, null, activity);
                }
                // 数据整理完成后，恢复tab上的数据
                if ((activity.getSelectedTab() == 1) && activity.adminRegister) {
                    int count = new MessageCacheService().countAllMessages();
                    activity.onProgress(0, count);
                }
            }

        } else if (BroadcastActions.ALERT_WORKFLOW_NUMBER.equals(intent.getAction()))// 不处理
        {

        } else if (BroadcastActions.NEW_VERSION.equals(intent.getAction())) {// 刷新有新版本标红
            activity.resetMineData();
        }

        else if (BroadcastActions.IM_UPDATE.equals(intent.getAction())) { // 存在关于IM的更新
            // Unavailable means another tab is showing or the message fragment is null; then a
            // reload is queued instead of patching.
            if (isImUnavailable()) {
                // 首页不是消息界面或者消息界面未实例化时，设置重新装载loader
                if (!activity.isLoaderStarted(0)) {
                    activity.getSupportLoaderManager().restartLoader(0, null, activity);
                }
            } else {
                // A missing extra, or an item with empty lastContent or subtitle, drops the update
                // without a reload.
                ImListVO vo = intent.getParcelableExtra("MAIN");
                if (vo == null) {
                    return;
                } else if (TextUtils.isEmpty(vo.lastContent) || TextUtils.isEmpty(vo.subtitle)) {
                    Log.i("ImMainFragment", "the entity content is error");
                    return;
                }

                // Patching needs a page at pager position 0.
                if (activity.getPagerAdapter().getFragment(0) != null) {
                    MessageFragment fragment = getMessageFragment();
                    if (vo.imType == ImListVO.ImType.DISCUSSGROUP) {
                        // 和登录时间比较
                        if (vo.lastTime > MoaApplication.getInstance2().loginTime) {
                            fragment.addOrUpdateItem(vo);
                        }

                    } else if (isDisplayable(vo)) {
                        fragment.addOrUpdateItem(vo);
                    }
                }
            }

        } else if (BroadcastActions.IM_SEND_STATUS.equals(intent.getAction())) { // 发送消息的结果
            if (isImUnavailable()) {
                return;
            }
            // createTime is -1 when the extra is absent.
            long createTime = intent.getLongExtra("create_time", -1);
            String sendResult = intent.getStringExtra("im_send_result");
            if (!TextUtils.isEmpty(sendResult)) {
                // sendResult must be the name of a SendStatus constant; valueOf throws
                // IllegalArgumentException otherwise.
                SendStatus status = SendStatus.valueOf(sendResult);
                boolean updated = getMessageFragment().updateSendStatusById(createTime, status);
                // false means no list item had this creation time, so the list is reloaded
                // instead.
                if (!updated) {
                    if (!activity.isLoaderStarted(0)) {
                        activity.getSupportLoaderManager().restartLoader(0, null, activity);
                    }
                }
            } else {
                if (!activity.isLoaderStarted(0)) {
                    activity.getSupportLoaderManager().restartLoader(0, null, activity);
                }
            }

        } else if (BroadcastActions.NOTIFY_STATUS.equals(intent.getAction())) { // 状态更新通知
            if (isImUnavailable()) {
                return;
            }
            String sendStatus = intent.getStringExtra("send_status");
            // id is -1 when the extra is absent and is passed on as is.
            int id = intent.getIntExtra("send_notify_id", -1);
            getMessageFragment().updateMsgItemStatus(id, sendStatus);
        } else if (BroadcastActions.WEB_LOGIN_STATUS.equals(intent.getAction())) { // 网页登录状态
            // These last branches need only a fragment, not the first tab.
            if (getMessageFragment() == null) return;
            Log.i("LaunchReceiver", "receive action web login!");
            String webStatus = intent.getStringExtra("web_status");
            getMessageFragment().checkWebState(webStatus);
        } else if (BroadcastActions.SOCKET_CONNECT_STATUS.equals(intent.getAction())) {
            AppLogger.info("LaunchReceiver", "\u8fde\u63a5\u72b6\u6001\u5207\u6362,\u66f4\u65b0\u6d88\u606f\u754c\u9762\u7684\u8fde\u63a5\u72b6\u6001");
            if (getMessageFragment() == null) return;
            // Both the socket-state and photo actions refresh the net status with false.
            getMessageFragment().refreshNetStatus(false);

        } else if (BroadcastActions.LOGIN_SET_PHOTO.equals(intent.getAction())) {
            if (getMessageFragment() == null) return;
            getMessageFragment().refreshNetStatus(false);
        } else if ("action_appcenter_table_change".equals(intent.getAction())) {
            activity.setTitleEnabled(false);
        }
    }

    private MessageFragment getMessageFragment() {
        return activity.getMessageFragment();
    }

    /**
     * True when another tab is showing or the fragment is null; the callers then skip patching.
     */
    private boolean isImUnavailable() {
        return activity.isNotFirstTab() || activity.getMessageFragment() == null;
    }

    /**
     * Null items and the subscription and report types are not added to the message list.
     */
    private boolean isDisplayable(ImListVO vo) {
        return vo != null && vo.imType != ImListVO.ImType.SUBSCRIPTION_NUMBER && vo.imType != ImListVO.ImType.REPORT;
    }
}
