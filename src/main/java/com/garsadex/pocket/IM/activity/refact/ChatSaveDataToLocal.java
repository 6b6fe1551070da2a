/*
 * Copies a contact's or group's roaming chat history from the server into local storage, one page
 * at a time. saveEntityToLocal asks the user to confirm in a dialog. On confirm, OnClick shows
 * progress and starts at last id 0 with 200 messages per page. SyncCallback then keeps requesting
 * pages until a response reports total 0, refreshes the activity, shows a success toast and
 * delivers Boolean.TRUE to the callback stored by handleCallback. saveChatToLocal instead requests
 * a 15-message first page and, when given its own callback, hands that result straight to it.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.view.View;

import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.procuratorate.R;

/**
 * <p> 把聊天记录同步至本地</p>
 *
 */
public class ChatSaveDataToLocal {
    private final String TAG = "ChatSaveDataToLocal";
    /**
     * Page size for the confirmed sync and for every follow-up page.
     */
    private final int pageSize = 200;
    /**
     * Used only for the first request made through saveChatToLocal.
     */
    private final int defaultPageSize = 15;
    private BaseFragmentActivity activity;
    /**
     * Completion listener from handleCallback. It is told only when the internal paging chain ends
     * successfully, not when a per-call callback is supplied.
     */
    private Callback callback;

    public ChatSaveDataToLocal(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * 处理回调
     *
     * @param callback
     */
    public void handleCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 同步数据到本地
     *
     * @param entity
     */
    public void saveEntityToLocal(Object entity) {
        // The dialog and its strings need the activity, so without one nothing is shown or synced.
        if (activity == null) {
            AppLogger.error(TAG, "fragmentActivity is null");
            return;
        }
        long serverId;
        //判断是联系人还是群组
        if (entity instanceof Contact) {
            serverId = ((Contact) entity).serverId;
        } else if (entity instanceof Group) {
            serverId = ((Group) entity).serverId;
        } else {
            AppLogger.error(TAG, "entity isn't Contact or Group");
            return;
        }
        //弹对话框
        OnClick listener = new OnClick();
        listener.serverId = serverId;
        listener.entity = entity;
        new MoaAlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.sync_cloud_chat_to_local))
                .setPositiveText(activity.getString(R.string.ok))
                .setNegativeText(activity.getString(R.string.cancel))
                .setPositiveListener(listener).show();
    }

    /**
     * 在同步成功后可以在callback回调中做操作
     *
     * @param entityId     群或者个人的id
     * @param lastId       本地存储最后一条消息的id
     * @param pageSize     页面最大容量
     * @param savedToLocal 是否存在本地
     */
    private void syncWithCallback(long entityId, long lastId, int pageSize, Object entity, Callback callback, boolean savedToLocal) {
        SyncCallback syncCallback = new SyncCallback();
        syncCallback.entityId = entityId;
        syncCallback.entity = entity;
        syncCallback.callback = callback;
        // An entity that is neither Contact nor Group sends no request, so no callback ever fires.
        if (entity instanceof Contact) {
            //同步联系人聊天记录
            new ChatMessageSender().loadUserRoamMessages(entityId, lastId, pageSize, syncCallback, true);
        } else if (entity instanceof Group) {
            //同步群组
            new ChatMessageSender().loadGroupRoamMessages(entityId, lastId, pageSize, syncCallback, true);
        }
    }

    /**
     * 存入内部回调
     *
     * @param entityId     群或者个人的id
     * @param lastId       本地存储最后一条消息的id
     * @param entity       联系人或群
     * @param callback     回调
     */
    public void saveChatToLocal(long entityId, long lastId, Object entity, Callback callback) {
        // Only this first page uses 15. With a null callback, SyncCallback continues with
        // 200-message pages.
        syncWithCallback(entityId, lastId, defaultPageSize, entity, callback, false);
    }

    private class OnClick implements View.OnClickListener {
        public long serverId;
        public Object entity;

        @Override
        public void onClick(View view) {
            //点击确定后执行同步操作
            if (activity == null || activity.isFinishing()) {
                AppLogger.error(TAG, "fragmentActivity is null or isFInishing() = true");
                return;
            }
            //进度对话框已显示时，不再弹出
            if (!activity.isLoadingActive()) activity.showProgress(R.string.syning);
            // No per-call callback is passed, so each result goes down SyncCallback's internal
            // paging path.
            syncWithCallback(serverId, 0, pageSize, entity, null, true);
        }
    }

    private class SyncCallback implements Callback {
        public long entityId;
        public Object entity;
        public Callback callback;

        @Override
        public <T> void deliver(CallbackInfo<T> resultInfo) {
            // A caller-supplied callback gets each raw result, and no further pages are requested.
            if (callback != null) {
                //外部回调
                callback.deliver(resultInfo);
            } else {
                //内部回调
                if (resultInfo.error) {
                    //有错误
                    if (activity != null && !activity.isFinishing()) {
                        //更新界面
                        new ErrorHandler().showErrorToast(activity, resultInfo.errorCode);
                        // The view is refreshed even when the sync fails.
                        activity.onRefresh();
                    }
                } else {
                    // The cast assumes the roam-message loaders deliver a ListPageVo.
                    ListPageVo<?> result = (ListPageVo<?>) resultInfo.data;
                    // Example: a response with total 200 starts another request with 200 passed as
                    // lastId. A response with total 0 ends the chain.
                    if (result.total > 0) {
                        //再次同步
                        syncWithCallback(entityId, result.total, pageSize, entity, null, true);
                    } else {
                        //不再同步
                        if (activity != null && !activity.isFinishing()) {
                            //界面更新
                            activity.onRefresh();
                            activity.showCenterLongToastById(R.string.sync_success);
                            // This runs only while the activity is alive, so if the activity has
                            // finished, the handleCallback listener is never told of success.
                            if (ChatSaveDataToLocal.this.callback != null) {
                                CallbackInfo<T> info = new CallbackInfo<T>();
                                info.data = (T) Boolean.TRUE;
                                //同步成功
                                ChatSaveDataToLocal.this.callback.deliver(info);
                            }
                        }
                    }
                }
            }
        }
    }
}
