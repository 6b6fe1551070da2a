package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.discuss.WorkDiscussSettingActivity;
import com.garsadex.pocket.IM.activity.groupchat.GroupChatGridActivity;
import com.garsadex.pocket.IM.activity.groupchat.GroupSingleChatActivity;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.refact.AvatarHolder;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.common.ActivityLifecycleListener;
import com.garsadex.pocket.common.listener.ActionListener;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenHolder;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.roster.activity.team.TeamDetailActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.sync.service.ChatSyncService;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.uin.common.NotepadAlertDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;
import java.util.List;

/**
 * 聊天界面
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener, AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
        VoiceRecordFragment.VoiceRecordListener, ActionListener, KeyboardListenHolder.KeyboardStateListener {

    private LinearLayout attachmentPanel;

    /**
     * 左侧返回按钮
     */
    private ImageButton actionButton;

    /**
     * 标题右侧按钮
     */
    private ImageView keyboardIcon;

    /**
     * 语音按钮
     */
    private ImageView expressionIcon;

    /**
     * 标题栏记事本按钮
     */
    private ImageView notepadTitleButton;

    /**
     * 附件图标
     */
    private ImageView attachmentIcon;

    /**
     * 发送按钮
     */
    private Button addButton;

    /**
     * 底部的聊天框
     */
    private LinearLayout bottomLayout;

    private LinearLayout bottomBar;

    private TextView discussDetailsText;

    private TextView discussDetailsTextLine2;

    private List<IMBaseChatMessage> messages;

    /**
     * 标题文字
     */
    private TextView centerTitleText;

    private String defaultTitle;

    /**
     * 文字内容输入框
     */
    private ChatEditText inputEditText;

    /**
     * 表情按钮
     */
    private ImageView emojiButton;

    /**
     * 聊天主界面
     */
    private LinearLayout chatContainer;

    /**
     * 群聊容器
     */
    private FrameLayout groupChatContainer;

    private Button editConfirmButton;

    private FrameLayout inputArea;

    private TextView actionButton2;

    private RelativeLayout errorLayout;

    private AvatarHolder avatarHolder;

    private ListView listView;

    // 键盘事件监听
    private KeyboardListenLinearLayout keyboardLayout;

    private LinearLayout editBar;

    private ImageView editBarDelete;

    private ImageView cameraIcon;

    private ImageView cameraIcon2;

    private Group group;

    private Contact contact;

    private RelativeLayout headerLayout;

    private ImageView arrowImage;

    private Handler handler;

    private boolean isDiscussJoined;

    private ChatTargetType chatType;

    private boolean fromDiscussList;

    private TextView hintLabel;

    private AttachmentFragment attachmentFragment;

    private VoiceRecordFragment voiceRecordFragment;

    private boolean historyEnd;

    private TextView cancelText;

    int[] screenLocation = new int[4];

    private NotepadAlertDialog alertDialog;

    private boolean isFirstStart = false;

    // 是否用听筒播放
    private boolean earpieceMode = false;

    /**
     * 点击事件监听器，隐藏所有面板，输入法
     */
    private class ChatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Edit mode keeps its panels and keyboard as they are, so a tap while selecting
            // messages does not end the selection. Any other mode collapses to plain chat.
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                ActivityUtils.hideKeyboard(ImChatActivity.this);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // 按下的时候隐藏气泡提示
                hideNotifyPanel();
            }
            // Returns false so the touch still reaches the list for scrolling and item clicks.
            // This listener only adds side effects.
            return false;
        }
    }

    /**
     * 聊天显示模式
     */
    public enum ChatMode {
        /**
         * 编辑模式
         */
        Edit,
        /**
         * 文字聊天模式
         */
        Chat,
        /**
         * 语音模式
         */
        Voice,
        /**
         * 聊天弹出菜单模式
         */
        ChatMenuPop,

        /**
         * 不在讨论组
         */
        NotInDiscuss;
    }

    /**
     * 键盘显示状态
     */
    private enum PanelType {
        EXPRESSION,
        ATTACHMENT,
        VOICERECORD,
        NONE
    }

    /**
     * 聊天目标类型
     */
    public enum ChatTargetType {
        /**
         * 与单人聊天
         */
        USER,
        /**
         * 群组聊天
         */
        GROUP
    }

    /**
     * Sets up views and title content for the chat screen as the activity lifecycle runs.
     */
    class ChatDataLoader extends ActivityLifecycleListener {

        /**
         * 向handler发送消息1
         */
        public void sendHandlerMessage() {
            // Message code 1 is handled by this activity's handler.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void initViews() {
            TouchFeedbackListener lis = new TouchFeedbackListener();
            actionButton = (ImageButton) findViewById(R.id.imgbtn_title_left);
            actionButton.setOnTouchListener(lis);
            // 初始化标题右侧按钮
            keyboardIcon = (ImageView) findViewById(R.id.imgbtn_title_right);
            keyboardIcon.setOnTouchListener(lis);

            bottomLayout = (LinearLayout) findViewById(R.id.chat_bar);
            // A group whose history has ended gets no input bar.
            if (historyEnd) {
                bottomLayout.setVisibility(View.GONE);
            }
            attachmentIcon = (ImageView) bottomLayout.findViewById(R.id.imgbtn_send_menu);
            attachmentIcon.setOnTouchListener(new TouchFeedbackListener());
            expressionIcon = (ImageView) bottomLayout.findViewById(R.id.imgbtn_send_voice);
            expressionIcon.setOnTouchListener(new TouchFeedbackListener());

            addButton = (Button) bottomLayout.findViewById(R.id.btn_send_content);

            // 讨论详情
            bottomBar = (LinearLayout) findViewById(R.id.linear_discuss_details);
            discussDetailsText = (TextView) findViewById(R.id.tv_discuss_details_content);
            discussDetailsTextLine2 = (TextView) findViewById(R.id.tv_discuss_details_content_line2);

            attachmentPanel = (LinearLayout) findViewById(R.id.chat_join_in_discuss);

            inputEditText = (ChatEditText) findViewById(R.id.edttxt_content);

            centerTitleText = (TextView) findViewById(R.id.txt_title_center);


            // This layout reports keyboard open and close events to the activity.
            keyboardLayout = (KeyboardListenLinearLayout) findViewById(R.id.linear_keyboard);

            editBar = (LinearLayout) findViewById(R.id.chat_edit_bar);
            editBarDelete = (ImageView) findViewById(R.id.edit_bar_delete);
            editBarDelete.setOnTouchListener(lis);
            cameraIcon = (ImageView) findViewById(R.id.edit_bar_send_mail);
            cameraIcon.setOnTouchListener(lis);

            listView = (ListView) findViewById(android.R.id.list);

            cameraIcon2 = (ImageView) findViewById(R.id.edit_bar_notepad);
            cameraIcon2.setOnTouchListener(lis);

            headerLayout = (RelativeLayout) findViewById(R.id.relative_center_container);

            arrowImage = (ImageView) findViewById(R.id.img_open);

            emojiButton = (ImageView) findViewById(R.id.imgbtn_send_express);

            cancelText = (TextView) findViewById(R.id.txt_cancel);

            inputArea = (FrameLayout) findViewById(R.id.frame_list);

            hintLabel = (TextView) findViewById(R.id.msg_item_num);

            editConfirmButton = (Button) findViewById(R.id.btn_leftbutton);

            errorLayout = (RelativeLayout) findViewById(R.id.im_title);

            avatarHolder = new AvatarHolder();
            avatarHolder.leftIcon = (ImageView) findViewById(R.id.img_left);
            avatarHolder.leftIcon.setOnTouchListener(lis);
            avatarHolder.rightIcon = (ImageView) findViewById(R.id.img_right);
            avatarHolder.rightIcon.setOnTouchListener(lis);
            avatarHolder.centerIcon = (ImageView) findViewById(R.id.img_center);
            avatarHolder.centerIcon.setOnTouchListener(lis);
            avatarHolder.moreIcon = (ImageView) findViewById(R.id.img_more);
            avatarHolder.moreIcon.setOnTouchListener(lis);

            chatContainer = (LinearLayout) findViewById(R.id.linear_chat_container);
            groupChatContainer = (FrameLayout) findViewById(R.id.frame_groupchat_container);
            notepadTitleButton = (ImageView) findViewById(R.id.img_title_notepad);
            notepadTitleButton.setOnTouchListener(lis);

            // The attachment panel is built from the current group and history state, and group
            // may still be null at this point.
            attachmentFragment = AttachmentFragment.newInstance(group, historyEnd, false, false, true);
            voiceRecordFragment = new VoiceRecordFragment();

            // The notepad action in the edit bar shows only for non-IM groups. It stays hidden for
            // one-to-one chats, where group is null.
            if (group != null && group.type != GroupType.IM_GROUP) {
                cameraIcon2.setVisibility(View.VISIBLE);
            } else {
                cameraIcon2.setVisibility(View.GONE);
            }

            // An ended group chat offers no delete or notepad actions in the edit bar.
            if (chatType == ChatTargetType.GROUP && historyEnd) {
                editBarDelete.setVisibility(View.GONE);
                cameraIcon2.setVisibility(View.GONE);
            } else {
                editBarDelete.setVisibility(View.VISIBLE);
            }
            // Both title buttons get larger touch areas once the title bar has been laid out.
            expandTouchArea(errorLayout, actionButton);
            expandTouchArea(errorLayout, notepadTitleButton);
            actionButton2 = (TextView) findViewById(R.id.tv_touch_to_retry);

            // An ended group with no local record has nothing to show, so every chat area is
            // hidden. Only the back button stays, so the user can leave.
            if (chatType == ChatTargetType.GROUP && historyEnd && group == null) {
                groupChatContainer.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                chatContainer.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
            }
        }

        /**
         * 安排首次登录提示的显示
         */
        public void scheduleNotepadAlert() {
            if (loginPending) {
                // Waits 2000 ms after the title is set so the prompt appears after the screen has
                // settled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNotepadAlert();
                    }
                }, 2000);
            }
        }


        private void showNotepadAlert() {
            // The activity may have closed during the delay. When it has, the prompt state is left
            // alone so it can be offered again.
            if (!isFinishing()) {
                // The pending flag and the "im_first_login" preference are written before the
                // dialog is built. The prompt is therefore spent even if building it throws.
                loginPending = false;
                preferences.putBoolean("im_first_login", true);
                try {
                    // The dialog is built once and reused on later calls.
                    if (alertDialog == null) {
                        alertDialog = new NotepadAlertDialog(ImChatActivity.this);
                        alertDialog.setMessage(getString(R.string.notepad_alert));
                        alertDialog.setOffset(false, 40, 33);
                    }
                } catch (Exception e) {
                    AppLogger.log("imChatActivity", e.toString());
                } catch (Error e) {
                    AppLogger.log("imChatActivity", e.toString());
                }
            }
        }


        @Override
        public void refreshTitle() {
            Drawable drawable = getResources().getDrawable(R.drawable.ear_model);
            // Converts 19 dp to pixels for a square icon. At density 2.0 this gives 38x38 px.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources()
                    .getDisplayMetrics());
            drawable.setBounds(0, 0, width, width);
            centerTitleText.setCompoundDrawablePadding(5);
            // The earpiece icon is only ever added here, never cleared. Turning earpiece mode off
            // needs the compound drawables reset somewhere else.
            if (earpieceMode) {
                centerTitleText.setCompoundDrawables(null, null, drawable, null);
            }
            if (group != null) {
                if (group.type == GroupType.IM_GROUP) {// 群聊群

                    groupChatContainer.setVisibility(View.VISIBLE);
                    chatContainer.setVisibility(View.GONE);
                    // The title shows the member count, for example "Group chat(12)".
                    centerTitleText.setText(getString(R.string.group_chat) + "(" + group.memberCount + ")");
                    refreshGroupAvatars();

                    // The action button opens the member grid for this group by its server id.
                    avatarHolder.showActionButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ImChatActivity.this, GroupChatGridActivity.class);
                            i.putExtra("gid", group.getServerId());
                            startActivity(i);
                        }
                    });

                    // Returning here skips the deleted-group check further down. A deleted IM
                    // group instead hides the whole avatar container.
                    if (group.isDelete() == IsDelete.YES) {
                        groupChatContainer.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else if (group.type == GroupType.JOB_RELATED) {
                    Log.i("Mission", "初始化title");

                    groupChatContainer.setVisibility(View.INVISIBLE);
                    chatContainer.setVisibility(View.VISIBLE);

                    // In a job-related discussion, only members see the chat area and the settings
                    // button.
                    boolean inGroup = isDiscussJoined; //在讨论组内

                    if (!inGroup) {
                        chatContainer.setVisibility(View.INVISIBLE);
                        keyboardIcon.setVisibility(View.INVISIBLE);
                    } else {
                        keyboardIcon.setImageResource(R.drawable.title_setting);
                        keyboardIcon.setVisibility(View.VISIBLE);
                        chatContainer.setVisibility(View.VISIBLE);
                    }

                    actionButton.setVisibility(View.VISIBLE);
                    notepadTitleButton.setVisibility(View.INVISIBLE);

                    centerTitleText.setText(group.getName());

                    keyboardIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDiscussSetting();
                        }
                    });

                    // The load-state check runs on a worker thread. Its result is posted back with
                    // runOnUiThread because loadRelatedInfo updates views.
                    if (fromDiscussList && group != null && isFirstStart) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final ChatSyncService chatService = new ChatSyncService();
                                if (chatService.isLoaded(group.getServerId())) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // true means the chat history for this group is
                                            // already loaded locally.
                                            loadRelatedInfo(group.relatedInfo, true);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadRelatedInfo(group.relatedInfo, false);
                                        }
                                    });
                                }
                            }
                        }, "loadTitleDetail").start();
                    }

                } else {
                    keyboardIcon.setImageResource(R.drawable.icon_im_team);
                    groupChatContainer.setVisibility(View.GONE);
                    chatContainer.setVisibility(View.VISIBLE);

                    // 组织频道详情
                    keyboardIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (group != null) {
                                Intent i = new Intent(ImChatActivity.this, TeamDetailActivity.class);
                                i.putExtra("extra_team_group_id", group.getServerId());
                                startActivity(i);
                            }
                        }
                    });

                    centerTitleText.setText(group.getName());
                    // Clicking the title of an organisation channel does nothing, so no other
                    // title click handler fires.
                    centerTitleText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    notepadTitleButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityRouter.teamRouter.openTeamDetail(ImChatActivity.this, group.getServerId());
                        }
                    });
                    // Only organisation-channel groups can trigger the delayed notepad prompt.
                    scheduleNotepadAlert();
                }

                // Deleted groups lose their title actions. IM groups never get here because of the
                // early return above.
                if (group.isDelete() == IsDelete.YES) {
                    notepadTitleButton.setVisibility(View.INVISIBLE);
                    keyboardIcon.setVisibility(View.INVISIBLE);
                }

            } else if (contact != null) {
                groupChatContainer.setVisibility(View.GONE);
                chatContainer.setVisibility(View.VISIBLE);
                centerTitleText.setText(contact.getName());
                notepadTitleButton.setVisibility(View.GONE);

                keyboardIcon.setImageResource(R.drawable.im_person_chat);
                keyboardIcon.setVisibility(View.VISIBLE);

                keyboardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Public accounts open their account detail screen. Other contacts open
                        // the single-chat settings screen.
                        if (contact.pidType == PidType.PUBLIC) {
                            Intent detailIntent = new Intent(ImChatActivity.this, PublicAccountDetailActivity.class);
                            detailIntent.putExtra("contact", contact);
                            detailIntent.putExtra("serverid", contact.getServerId());
                            startActivity(detailIntent);
                        } else {
                            Intent i = new Intent(ImChatActivity.this, GroupSingleChatActivity.class);
                            i.putExtra("contact", contact);
                            startActivity(i);
                        }
                    }
                });

                // Public accounts show no avatar row or notepad button in the title.
                if (contact.pidType == PidType.PUBLIC) {
                    hideTitleButtons();
                }

            } else {
                // With no group or contact loaded, an ended group chat falls back to the default
                // title.
                if (chatType == ChatTargetType.GROUP && historyEnd) {
                    centerTitleText.setText(defaultTitle);
                }
            }
        }

        final void openDiscussSetting() {
            Intent intent = new Intent(ImChatActivity.this, WorkDiscussSettingActivity.class);
            intent.putExtra("extra_gid", group.getServerId());
            intent.putExtra("extra_return_to_main", fromDiscussList);
            // Request code 1 identifies the result returned from the discussion settings screen.
            startActivityForResult(intent, 1);
        }

        /**
         * 增大view的点击区域大小
         *
         * @param touchView 用于post任务的布局
         * @param view      指定目标view
         */
        public <T extends View> void expandTouchArea(final RelativeLayout touchView, final T view) {
            // Expands the touch area of the given view within its parent. touchView only provides
            // the queue the work is posted to.
            touchView.post(new Runnable() {
                public void run() {
                    // Runs inside post() so the view has been laid out first. Before layout,
                    // getHitRect would return an empty rect at the origin.
                    Rect bounds = new Rect();

                    view.getHitRect(bounds);
                    // Grows the hit rect by 60 px above and below and 100 px on each side. A 40x40
                    // px button becomes 240x160 px. The values are raw pixels, so the extra area
                    // looks smaller on denser screens.
                    bounds.top -= 60;
                    bounds.bottom += 60;
                    bounds.left -= 100;
                    bounds.right += 100;

                    TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                    // A parent holds only one TouchDelegate, so a later call on the same parent
                    // replaces this one. Only one of two views sharing a parent would keep its
                    // larger area.
                    if (View.class.isInstance(view.getParent())) {
                        ((View) view.getParent()).setTouchDelegate(touchDelegate);
                    }

                }
            });

        }

        /**
         * Hides the avatar row and the notepad button together.
         */
        public void hideTitleButtons() {
            avatarHolder.setVisibility(View.GONE);
            notepadTitleButton.setVisibility(View.GONE);
        }

    }
}
