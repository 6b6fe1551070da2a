/*
 * Manages the push-receive setting row for one group or discussion, identified by contactServerId.
 * loadPushState starts loader id 2, and its callback checks the row when the stored push value is
 * not 1. Clicks on the row or on its check box go to togglePush. togglePush shows progress and
 * calls updatePushSetting, which reads the local ContactGroup, flips its push value into a
 * ContactIdRangeFilter and sends it through AddMembersTask. On a successful row click, the check
 * is flipped by hand and the activity is refreshed. updateGroupNotify is a separate path for
 * teams, which passes the notify type straight to AddMembersTask.
 */
package com.garsadex.pocket.IM.presenter;

import android.view.View;
import android.view.Window;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.vo.ContactIdRangeFilter;
import com.garsadex.pocket.store.service.BaseStatusLoader;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

/**
 * 消息接收设置Presenter
 * 
 */
public class PushPresenter implements View.OnClickListener {

    private final String logTag = "PushPresenter";
    /**
     * Stays null when the no-argument constructor is used. loadPushState and togglePush then only
     * log, but updatePushSetting and updateGroupNotify still work.
     */
    private BaseFragmentActivity activity;
    private BaseStatusLoader statusLoader;
    private long contactServerId;
    private TextCheckNormalForm pushView;

    /**
     * Marks clicks on the row, which flip the check box in code after success.
     */
    private final int actionOn = 1;
    /**
     * Marks clicks on the check box itself; for these togglePush does not change the checked
     * state.
     */
    private final int actionToggle = 2;

    /**
     * 构造器
     */
    public PushPresenter() {
    }

    /**
     * 构造器
     * 
     * @param activity
     *            所属的Activity
     * @param contactServerId
     *            联系人ID
     */
    public PushPresenter(BaseFragmentActivity activity, long contactServerId) {

        this.activity = activity;
        this.contactServerId = contactServerId;

        // 初始化信息加载器
        statusLoader = new BaseStatusLoader(activity);
    }

    /**
     * Has to run before results or clicks arrive, because the callbacks use pushView without
     * checking that the view exists.
     */
    public void bindView(Window window) {
        pushView = (TextCheckNormalForm) window.findViewById(R.id.push);
        pushView.setName(R.string.groupreciver);

        pushView.setOnClickListener(this);

        pushView.setOnCheckClickListener(new PushStatusChangeListener());
    }

    public TextCheckNormalForm getPushView() {
        return pushView;
    }

    /**
     * 加载接收设置
     */
    public void loadPushState() {
        // A server id of zero or less counts as not set, and no loader is started.
        if (activity == null || contactServerId <= 0) {
            AppLogger.error(logTag, "Activity = " + activity + ", contactServerId = " + contactServerId);
            return;
        }
        // The callback is attached here rather than in the constructor, so results only reach the
        // view after loadPushState has been called.
        statusLoader.setCallback(new PushStatusCallback());
        activity.getSupportLoaderManager().initLoader(2,
                BaseLoader.createBundle(contactServerId, false, 0, null), statusLoader);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.push:
            togglePush(actionOn);
            break;

        default:
            break;
        }
    }

    private void togglePush(final int action) {
        if (activity == null || contactServerId <= 0) {
            AppLogger.error(logTag, "Activity = " + activity + ", contactServerId = " + contactServerId);
            return;
        }
        if (!activity.isLoadingActive()) {
            activity.showProgress(R.string.modifying);
        }
        updatePushSetting(contactServerId, new Callback() {

            @Override
            public <T> void deliver(Callback.CallbackInfo<T> info) {
                // Once the activity is finishing or destroyed the callback returns early, with no
                // toast, no check change and no onRefresh.
                if (activity.isFinishing() || activity.isActivityDestroyed())
                    return;
                if (info.error) {
                    if (!activity.isFinishing()) {
                        new ErrorMessages().showErrorToast(activity, info.errorCode);
                    }
                } else {
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A successful check box click (actionToggle) is not flipped here.
                                // Only a row click inverts the current checked state.
                                if (action == actionOn) {
                                    pushView.setChecked(pushView.isChecked() ? false : true);
                                }
                            }

                        });
                    }
                }
                // Runs after both errors and successes, so the screen refreshes even when the
                // update failed.
                activity.onRefresh();
            }

        });
    }

    /**
     * 更新群组和讨论组的接收选项
     * 
     * @param relatedSId
     * @param callback
     */
    public void updatePushSetting(long relatedSId, Callback callback) {
        // A failed query is logged and handled like a missing row. The default then starts from
        // push 1.
        ContactGroup contactGroup = null;
        ContactGroupDao dao = new ContactGroupDao();
        try {
            contactGroup = dao.queryContactGroup(relatedSId, ApplicationUtils.getServerId());

        } catch (java.sql.SQLException e) {
            AppLogger.logException(logTag, e);
        }
        if (contactGroup == null) {
            contactGroup = new ContactGroup();
            contactGroup.relatedSId = relatedSId;
            contactGroup.push = 1;
        }
        ContactIdRangeFilter filter = new ContactIdRangeFilter();
        filter.upperId = contactGroup.relatedSId;
        // Sends the opposite of the stored value. A stored push of 0 sends 1, and anything else
        // sends 0. For example, a missing row defaults to 1, so the request sends 0.
        filter.lowerCount = contactGroup.push == 0 ? 1 : 0;
        filter.upperCount = contactGroup.version;
        AddMembersTask task = new AddMembersTask();
        task.updatePush(filter, callback);
    }

    /**
     * 更新团队的接收选项
     * 
     * @param mGroup
     * @param relatedSId
     * @param type
     * @param callback
     */
    public void updateGroupNotify(Group mGroup, long relatedSId, ContactGroup.GroupNotifyType type, Callback callback) {
        // A SQLException from AddMembersTask is turned into an error on the callback, so a
        // database failure still reaches the caller.
        try {
            AddMembersTask task = new AddMembersTask();
            task.updateGroupNotify(mGroup, relatedSId, type, callback);
        } catch (SQLException e) {
            AppLogger.logException(logTag, e);
            CallbackUtils.sqlExceptionErrorCallback(callback);

        }
    }

    /**
     * 接收设置切换
     */
    private class PushStatusChangeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes actionToggle, so togglePush does not change the check box after success.
            togglePush(actionToggle);
        }

    }

    /**
     * 接收设置加载的回调
     */
    private class PushStatusCallback implements BaseStatusLoader.ResultCallback<ContactGroup> {

        @Override
        public void onResult(ContactGroup result) {
            // Both guards leave the check box in its current state.
            if (pushView == null) {
                AppLogger.error(logTag, "pushItem is null");
                return;
            }
            if (result == null) {
                AppLogger.error(logTag, "ContactGroup is null");
                return;
            }
            // A stored push of 1 shows as unchecked, and any other value shows as checked.
            if (result.push == 1) {
                pushView.setChecked(false);
            } else {
                pushView.setChecked(true);
            }
        }
    }
}
