/*
 * Settings screen for one discussion group, identified by the "extra_gid" intent extra. On create
 * it reads the extras, binds views and listeners, then loads the group through a two-pass
 * GroupLoader. The first pass fetches the group from GroupService2 and shows the notification
 * switch and member count, then starts a second pass that asks the service to refresh the group.
 * The shared group field is written by those loaders and read by the notification toggle, which
 * pushes the new setting to the server. It is also read by the exit button, which removes the
 * current contact, deletes local data and then returns to the main screen or finishes with
 * RESULT_OK.
 */
package com.garsadex.pocket.IM.activity.discuss;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.presenter.PushPresenter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.activity.team.show.ChangeTeamMemberActivity;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.ui.common.CheckableItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;

public class WorkDiscussSettingActivity extends BaseFragmentActivity {

    static String TAG = "WorkDiscussSettingActivity";

    /**
     * Holds -1 when the extra is absent; loadGroup treats that as a data error and loads nothing.
     */
    private long groupId;

    /**
     * Written on loader background threads and by the refresh callback, and read on the UI thread
     * by the click handlers.
     */
    private Group group;

    private TextView memberCountView;
    private Button exitButton;
    private CheckableItem notifyCheckBox;
    private LinearLayout memberLayout;

    // 退出后没有剩余群聊时是否返回首页
    private boolean fromIntent;

    private GroupService2 rosterService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workdiscuss_setting);
        rosterService = new GroupService2();
        readIntentExtras();
        initViews();
        bindListeners();
        loadGroup();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to -1 for the id and to false for returning to the main
            // screen.
            groupId = intent.getLongExtra("extra_gid", -1);
            fromIntent = intent.getBooleanExtra("extra_return_to_main", false);
        }
    }

    private void initViews() {
        TitleBar.create(this, this, this, this, R.string.workdiscuss_setting_title, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.view_title_left) {
                    finish();
                }
            }

        }, ImageButton.class, R.drawable.new_back_btn);

        // Wraps the notify row and uses img_choose as its check indicator; its checked state
        // mirrors the group's reciverMsg.
        notifyCheckBox = new CheckableItem(this, R.id.ll_message_notify);
        notifyCheckBox.setIndicatorId(R.id.img_choose);

        memberCountView = (TextView) findViewById(R.id.txt_discuss_member);
        exitButton = (Button) findViewById(R.id.btn_exit);
        memberLayout = (LinearLayout) findViewById(R.id.ll_discuss_member);
    }

    private void bindListeners() {
        notifyCheckBox.setOnItemClickListener(new View.OnClickListener() { // 跟服务器同步是否接收通知
            @Override
            public void onClick(View v) {
                showLoading(R.string.setting_now);
                Contact contact = MoaApplication.getInstance2().getCurrentContact();
                // Nothing is sent until both the logged-in contact and the loaded group exist.
                if (contact == null || group == null) {
                    return;
                }
                // Unchecked leads to a PUSH request and checked to NO_PUSH; the box is set to the
                // new state only when the server call succeeds and set back on error.
                if (!notifyCheckBox.isChecked()) { // 跟服务器同步是否接收通知
                    // reciverMsg is changed locally before the request; an error resets only the
                    // checkbox, not this field.
                    group.reciverMsg = ContactGroup.GroupNotifyType.PUSH;
                    PushPresenter presenter = new PushPresenter();
                    presenter.updateGroupNotify(group, contact.serverId, group.reciverMsg, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            // UI updates are posted with runOnUiThread, and a finishing or
                            // destroyed activity drops the result.
                            if (isFinishing() || isActivityDestroyed()) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (info.error) {
                                        new ErrorMessages().showError(WorkDiscussSettingActivity.this,
                                                info.errorCode);
                                        notifyCheckBox.setChecked(false);

                                    } else {
                                        onRefresh();
                                        notifyCheckBox.setChecked(true);
                                    }
                                }
                            });
                        }
                    });
                } else { // 跟服务器同步是否接收通知
                    // Mirror of the branch above for turning notifications off; on error the box
                    // goes back to checked.
                    group.reciverMsg = ContactGroup.GroupNotifyType.NO_PUSH;
                    PushPresenter presenter = new PushPresenter();
                    presenter.updateGroupNotify(group, contact.serverId, group.reciverMsg, new Callback() {
                        @Override
                        public <T> void deliver(final CallbackInfo<T> info) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (info.error) {
                                        new ErrorMessages().showError(WorkDiscussSettingActivity.this,
                                                info.errorCode);
                                        notifyCheckBox.setChecked(true);
                                    } else {
                                        onRefresh();
                                        notifyCheckBox.setChecked(false);

                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 进入群成员管理界面
                // Opens member management for this group, passing the same id under
                // "extra_team_id" and the WorkDiscussMember action by its enum name.
                Intent i = new Intent(WorkDiscussSettingActivity.this, ChangeTeamMemberActivity.class);
                i.putExtra("extra_team_id", groupId);
                i.putExtra("extra_team_member_action",
                        ChangeTeamMemberActivity.MemberAction.WorkDiscussMember.name());
                startActivity(i);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exiting removes the logged-in contact from the group; without a contact nothing
                // happens.
                Contact uid = MoaApplication.getInstance2().getCurrentContact();
                if (uid == null) {
                    return;
                }
                showLoading(R.string.exiting_2);
                try {
                    // removeMember can throw SQLException right away, which is handled below with
                    // error code 11; failures reported later arrive through info.error.
                    new AddMembersTask().removeMember(uid, group, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (isFinishing()) {
                                return;
                            }
                            if (info.error) {
                                onRefresh();
                                new ErrorMessages().showErrorToast(WorkDiscussSettingActivity.this, info.errorCode);
                            } else {
                                // On success the group's local messages and cache are deleted, and
                                // the remaining local group messages are then counted to choose
                                // where to go next; this database work runs on the callback's
                                // thread, and only navigation is posted to the UI thread.
                                try {
                                    GroupChatMessageDaoImpl mdao = new GroupChatMessageDaoImpl();
                                    mdao.deleteMessagesUpTo(group.serverId, 3L);
                                    MessageCacheService cacheService = new MessageCacheService();
                                    cacheService.deleteGroupCache(group);
                                    // 读取是否存在剩余的群聊记录
                                    ImGroupMessageService groupMessageService = new ImGroupMessageService();
                                    List<IMGroupChatMessage> list = groupMessageService.loadLocalGroupMessages();
                                    // A null or empty list means no discussions remain.
                                    final boolean noneGroupMsg = (list == null || list.size() <= 0);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onRefresh();

                                            // Only when the caller asked through
                                            // extra_return_to_main and no discussions remain does
                                            // the user go to the main screen; otherwise the screen
                                            // closes with RESULT_OK so the caller can react.
                                            if (fromIntent && noneGroupMsg) {
                                                returnToMain();
                                                return;
                                            }
                                            finishWithResult();
                                        }
                                    });
                                } catch (Exception e2) {
                                    // Any failure during cleanup is printed and onRefresh is
                                    // called, but the activity stays open.
                                    e2.printStackTrace();
                                    onRefresh();
                                }
                            }
                        }
                    });
                } catch (SQLException e1) {
                    onRefresh();
                    new ErrorMessages().showErrorToast(WorkDiscussSettingActivity.this, 11);
                    e1.printStackTrace();
                }
            }
        });
    }

    public void returnToMain() {
        // Starts the main screen at index 0 with the "from_im_activity" marker, then closes this
        // screen.
        new MainIntentManager().startAtIndex(this, 0, "from_im_activity");
        finish();
    }

    private void loadGroup() {
        // Without a valid id only a toast is shown, and the views keep their defaults.
        if (groupId == -1) {
            showCenterToastById(R.string.data_error);

        } else {
            // Passing true selects the first pass, which loads the group and then chains the
            // refresh pass.
            GroupLoader loader = new GroupLoader(true);
            loader.execute(groupId);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Runs in two modes chosen by loadMembers. When true, it fetches the group with getGroup and
     * records a failure in hasError and errorMessage. When false, it asks the service to refresh
     * the already loaded group and returns the current field value. Both modes write the
     * activity's group field, and onPostExecute renders whatever fetchGroup returned.
     */
    class GroupLoader extends AsyncTask<Long, Void, Group> {
        private long groupId;
        private boolean loadMembers;
        private boolean hasError;
        private String errorMessage;

        public GroupLoader(boolean loadMembers) {
            this.loadMembers = loadMembers;
            hasError = false;
        }

        @Override
        protected Group doInBackground(Long... params) {
            return fetchGroup(params);
        }

        @Override
        protected void onPostExecute(Group result) {
            showGroup(result);
        }

        protected Group fetchGroup(Long... groupIds) {
            if (groupIds == null || groupIds.length == 0) {
                return null;
            }
            // Only the first id is used, and it is kept so showGroup can pass it to the follow-up
            // loader.
            groupId = groupIds[0];
            if (loadMembers) {
                try {
                    // Any exception becomes the generic data error message, and group keeps its
                    // previous value, which is null on the first load, so showGroup shows the
                    // toast.
                    group = rosterService.getGroup(groupId);
                } catch (Exception e) {
                    hasError = true;
                    errorMessage = getString(R.string.data_error);
                }
            } else {
                // The refresh is skipped when no group is loaded yet; the callback replaces group
                // only on success with non-null data, so a failed refresh keeps the first-pass
                // result.
                if (group != null) {
                    rosterService.refreshGroup(group, new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (!info.error) {
                                Group group_ = (Group) info.data;
                                if (group_ != null) {
                                    group = group_;
                                }
                            }
                        }
                    });
                }
            }
            return group;
        }

        protected void showGroup(Group result) {
            if (!isFinishing()) {
                if (result == null) {
                    if (hasError) {
                        showCenterToast(errorMessage);
                    }
                } else {
                    // Any value other than NO_PUSH, including PUSH, shows notifications as on.
                    if (result.reciverMsg == ContactGroup.GroupNotifyType.NO_PUSH) {
                        notifyCheckBox.setChecked(false);
                    } else {
                        notifyCheckBox.setChecked(true);
                    }

                    // Each pass reapplies the switch and the member count, so the second pass
                    // updates them with the refreshed group.
                    memberCountView.setText(getString(R.string.persons_count, result.memberCount));
                    // The chain stops after the second pass, because the follow-up loader is
                    // created with loadMembers false; it reuses the id saved in fetchGroup.
                    if (loadMembers) {
                        GroupLoader loader = new GroupLoader(false);
                        loader.execute(groupId);
                    }
                }
            }
        }
    };

}
