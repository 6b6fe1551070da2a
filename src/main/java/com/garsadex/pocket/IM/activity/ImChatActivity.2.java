package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import com.garsadex.pocket.ActivityRouter.GroupChat.DiscussKind;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.ChatExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.logic.WorkflowMessageLookup;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.send.GroupMessageSendTask;
import com.garsadex.pocket.IM.send.UserMessageSendTask;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.action.ActionListener;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.login.activity.KeyboardListenHolder;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.notify.logic.NotifyMessageLookup;
import com.garsadex.pocket.roster.callback.ContactListLoader;
import com.garsadex.pocket.roster.dao.ContactDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService;
import com.garsadex.pocket.task.logic.TaskGroupLookup;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.AndroidUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时通信 聊天界面
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
        AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
        VoiceRecordFragment.VoiceRecordListener, ActionListener, KeyboardListenHolder.KeyboardStateListener {

    public static final String TAG = ImChatActivity.class.getSimpleName();

    // 软键盘监听相关
    private KeyboardListenLinearLayout keyboardLayout;
    int[] screenLocation = new int[4];

    // target data
    public enum ChatTargetType {
        USER, GROUP
    }

    private String draftText;
    private String cardJson;// 名片消息

    // data and adapter
    private List<IMBaseChatMessage> messages;
    private ChatDataLoader chatPresenter;
    private ChatContentAdapter<?> contentAdapter;
    private ImChatReceiver receiver;

    private IMBaseChatMessage lastMessage;

    // 表情面板相关
    private ChatExpressionFragment expressionFragment;
    private AttachmentFragment attachmentFragment;
    private VoiceRecordFragment voiceRecordFragment;
    private PanelType panelType = PanelType.NONE;
    private ImageView emojiButton;

    private boolean isRefreshing;
    private boolean isQuerying;
    private boolean isSending;

    private boolean hasGroup;
    private boolean hasMore;

    private DiscussKind discussKind;
    private String processId;
    private long groupServerId;
    private boolean isDiscussJoined;
    private boolean hasDiscussName;

    private File voiceFile;
    private long voiceDuration;

    private Bitmap rightBitmap;
    private Bitmap leftBitmap;

    private Handler handler;

    private Group group;
    private Contact contact;

    private ChatEditText inputEditText;
    private ListView listView;

    public enum ChatMode {
        Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
    }

    private enum PanelType {
        EXPRESSION, ATTACHMENT, VOICERECORD, NONE
    }

    /**
     * This resolves the group server id for a discussion opened from a notification, workflow or
     * task, fetches the group, then loads members. On every failure path a retry button is shown
     * that calls this method again on a new background thread, so it must stay callable off the UI
     * thread. It returns true only after members are loaded and a reload is posted.
     */
    private boolean resolveSource(DiscussKind discussKind, String processId) {
        // This block runs only while no id has been resolved and no group is held. Once
        // isRefreshing is set, later retries skip the lookup and reuse groupServerId.
        if (!isRefreshing && group == null) {
            isSending = true;
            if (discussKind == DiscussKind.NOTIFICATION) {
                // notify messages
                long cmsgId = Long.parseLong(processId);
                NotifyMessageLookup cli = new NotifyMessageLookup();
                groupServerId = cli.queryGroupServerId(cmsgId, true);
                // A non-positive id means the lookup found no group. The method stops and waits
                // for the user to retry.
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群id
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showLoading("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    return false;
                } else {
                    isRefreshing = true;
                }
            } else if (discussKind == DiscussKind.WORKFLOW) {
                // 根据工作流实例id获取群id
                WorkflowMessageLookup wkli = new WorkflowMessageLookup();
                groupServerId = wkli.queryGroupServerId(processId, "");
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群id
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showLoading("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    // Unlike the other two kinds, the workflow failure path also posts message 4
                    // to the handler.
                    handler.sendEmptyMessage(4);
                    return false;
                } else {
                    isRefreshing = true;
                }
            } else if (discussKind == DiscussKind.MISSION) {
                // task
                groupServerId = TaskGroupLookup.queryGroupServerId(Long.parseLong(processId));
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群信息
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showLoading("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    return false;
                } else {
                    isRefreshing = true;
                }
            }
        }
        // isQuerying stays false until the fetch callback stores a group, so this guard lets the
        // fetch be re-issued on each retry until one succeeds.
        if (!isQuerying && groupServerId > 0) {
            final Group currentGroup = new Group();
            currentGroup.serverId = groupServerId;
            new GroupService().fetchGroup(currentGroup, new ResultCallback() {
                @Override
                public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                    // The callback can arrive after the page has closed. Touching views or the
                    // handler then is skipped.
                    if (isFinishing() || isPageDestroyed())
                        return;
                    if (!result.isError) {
                        if (!hasGroup) {
                            handler.sendEmptyMessage(1);
                        }

                        // A successful call with no data is treated like a failure: loading is
                        // dismissed and a retry is offered.
                        if (result.data == null) {
                            dismissLoading();
                            showActionButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideActionButton();
                                    showLoading("");
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                        }
                                    }).start();
                                }
                            });
                        } else {
                            group = (Group) result.data;
                            isQuerying = true;
                            // For workflow discussions the group's relatedInfo JSON may carry the
                            // authoritative processId. It replaces the one passed in, and the
                            // mapping to groupServerId is saved so later lookups find it.
                            if (ImChatActivity.this.discussKind != null
                                    && ImChatActivity.this.discussKind == DiscussKind.WORKFLOW) {
                                if (group.relatedInfo != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(group.relatedInfo);
                                        String tmpProcessId = jsonObject.getString("processId");
                                        if (tmpProcessId != null) {
                                            ImChatActivity.this.processId = tmpProcessId;
                                        }
                                    } catch (JSONException e) {
                                        // A missing or malformed processId key leaves the earlier
                                        // processId in place.
                                        e.printStackTrace();
                                    }
                                }
                                if (ImChatActivity.this.processId != null) {
                                    new WorkflowMessageLookup().saveGroupServerId(ImChatActivity.this.processId,
                                            groupServerId);
                                }
                            }
                        }
                    } else {
                        // isSending is set when resolution starts and cleared after members load.
                        // The retry button on a fetch error is offered only while a resolution is
                        // still in progress.
                        if (isSending) {
                            // 需要说明此次没能获取到群,选择是否要重试
                            showActionButton(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hideActionButton();
                                    showLoading("");
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                        }
                                    }).start();
                                }
                            });
                        }
                    }
                }
            });
            // This is read right after fetchGroup is started. Members load only if isQuerying was
            // already true, for example when the callback ran synchronously or on a later retry.
            if (isQuerying) {
                // hasMore marks that members were already loaded, so repeated calls skip the
                // member load and reload.
                if (!hasMore) {
                    final ContactListLoader loader = new ContactListLoader();
                    // A result of -1 from loadMembers is treated as a failure, but the retry
                    // button is offered only while isSending is true.
                    if (loader.loadMembers(group.serverId) == -1 && isSending) {
                        // 需要说明此次没能获取到群,选择是否要重试
                        showActionButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hideActionButton();
                                showLoading("");
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                    }
                                }).start();
                            }
                        });
                        return false;
                    }
                    try {
                        // Membership is read from the local contact table after loading members.
                        // On SQLException isDiscussJoined keeps its previous value.
                        isDiscussJoined = new ContactDao().isMember(MoaApplication.getInstance().getLoginUserId(),
                                group.getServerId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    // The reload touches the adapter, so it is posted to the UI thread because
                    // this method may run on a worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatPresenter.reload();
                        }
                    });
                    hasDiscussName = false;
                    hasMore = true;
                    isSending = false;
                }
                dismissLoading();
                if (!hasGroup) {
                    handler.sendEmptyMessage(4);
                }
                return true;
            }
        } else {
            showActionButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideActionButton();
                    showLoading("");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                        }
                    }).start();
                }
            });
        }
        return false;
    }

    /**
     * 将要展示的fragment添加到容器中
     */
    public void showPanel(PanelType panelType, boolean animate) {
        // The same animations are used for show and hide, so a panel switch slides in from the
        // bottom and out to the bottom.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        }

        switch (panelType) {
        case EXPRESSION:
            // The expression fragment is recreated on each show. The attachment and voice
            // fragments are reused and must already be non-null here.
            expressionFragment = new ChatExpressionFragment();
            ft.add(R.id.send_expression_attachment_container, expressionFragment);
            break;
        case ATTACHMENT:
            ft.add(R.id.send_expression_attachment_container, attachmentFragment);
            break;
        case VOICERECORD:
            ft.add(R.id.send_expression_attachment_container, voiceRecordFragment);
            break;
        default:
            break;
        }
        AndroidUtils.commitTransaction(ft);
    }

    /**
     * 将展示的fragment从容器中移除
     */
    public void hidePanel(PanelType type, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        }
        switch (type) {
        case EXPRESSION:
            // This removes whatever instance showPanel last stored, so hidePanel must be given the
            // type currently shown.
            ft.remove(expressionFragment);
            break;
        case ATTACHMENT:
            ft.remove(attachmentFragment);
            break;
        case VOICERECORD:
            ft.remove(voiceRecordFragment);
            break;
        default:
            Log.i(TAG, "detach a invalid fragment case !");
            break;
        }
        AndroidUtils.commitTransaction(ft);
    }

    /**
     * 表情栏控制动作
     */
    private void switchPanel(final PanelType type) {
        if (type != PanelType.EXPRESSION) {
            emojiButton.setImageResource(R.drawable.selector_chat_express);
        } else {
            emojiButton.setImageResource(R.drawable.android_emotion_press);
        }

        switch (type) {
        case EXPRESSION:
        case ATTACHMENT:
        case VOICERECORD:
            // The keyboard is hidden before any panel is added, so the two never occupy the screen
            // at once.
            ActivityUtils.hideSoftKeyboard(ImChatActivity.this);
            if (panelType == PanelType.NONE) {
                showPanel(type, false);
                panelType = type;
                scrollToBottom();
            } else {
                // Choosing a different panel swaps with animation. Choosing the open panel again
                // closes it without animation and resets the emoji icon.
                if (panelType != type) {
                    hidePanel(panelType, true);
                    showPanel(type, true);
                    panelType = type;
                } else {
                    hidePanel(type, false);
                    panelType = PanelType.NONE;
                    emojiButton.setImageResource(R.drawable.selector_chat_express);
                }
            }
            break;
        // A NONE request closes any open panel. It then falls through to default, which does
        // nothing.
        case NONE:
            if (panelType != PanelType.NONE) {
                hidePanel(panelType, false);
                panelType = PanelType.NONE;
            }
        default:
            break;
        }
    }

    /**
     * 点击和触摸聊天界面 切换状态
     */
    private class ChatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touching the list outside Edit mode closes panels and the keyboard. Returning false
            // lets the list still scroll and handle clicks.
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                ActivityUtils.hideSoftKeyboard(ImChatActivity.this);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideNotifyPanel();
            }

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 判断 单聊入口是否可用
     */
    public boolean isUserChatReady() {
        return MoaApplication.getInstance().getLoginUser() != null && contact != null;
    }

    /**
     * 判断 讨论组入口是否可用
     */
    public boolean isGroupChatReady() {
        return MoaApplication.getInstance().getLoginUser() != null && group != null;
    }

    public void sendUserContent(final IMContentType contentType) {
        if (!isUserChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        UserMessageSendTask result = null;
        switch (contentType) {
        case TXT:
            // A pending card JSON takes priority over the typed text and is consumed, being
            // cleared to "" after one use.
            if (isBlank(cardJson)) {
                result = ChatMessageFactory.createUserMessage(inputEditText.getText().toString(), contact, contentType,
                        lastMessage);
            } else {
                result = ChatMessageFactory.createUserMessage(cardJson, contact, contentType, lastMessage);
                cardJson = "";
            }
            break;
        case PICTURE:
            try {
                // The picture fields rightBitmap and leftBitmap must be set before calling this
                // with PICTURE. Out of memory yields a null result and the error toast.
                result = ChatMessageFactory.createUserMessage(rightBitmap, leftBitmap, contact, sendMode, lastMessage);
            } catch (OutOfMemoryError error) {
                // 内存不足，发送失败
                System.gc();
                Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            }
            break;
        case LOCATION:
            result = ChatMessageFactory.createUserMessage(draftText, contact, contentType, lastMessage);
            break;
        case VOICE:
            // Voice duration is passed in whole seconds. For example, 2500 ms becomes 2 because of
            // integer division.
            result = ChatMessageFactory.createUserMessage(voiceFile, contact, voiceDuration / 1000, lastMessage);
            break;
        case CT_USER_CARD:
            result = ChatMessageFactory.createUserMessage(cardJson, contact, contentType, lastMessage);
            cardJson = "";
            break;
        default:
            Log.e("ImChatActivity", "input a invalid message type");
            break;
        }
        if (result != null) {
            UserMessageSendTask temp = (UserMessageSendTask) result;
            // The time block is added before the message so the header precedes it in the list.
            addTimeBlock(temp.message);
            messages.add(temp.message);
            contentAdapter.notifyDataSetChanged();
            inputEditText.setText("");
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // smoothScrollToPositionFromTop is used only when the API level is above 11.
                    // Older levels jump with setSelection.
                    if (Build.VERSION.SDK_INT > 11) {
                        listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                    } else {
                        listView.setSelection(contentAdapter.getCount());
                    }
                }
            });
            if (contentType == IMContentType.PICTURE) {
                new MessageSender().send(temp, true, new picSendHandle());
            } else {
                new MessageSender().send(temp, new MessageCallback(0));
            }
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendPicture(Bitmap rightBitmap, Bitmap leftBitmap) {
        if (!isUserChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }
        UserMessageSendTask result = null;
        try {
            result = ChatMessageFactory.createUserMessage(rightBitmap, leftBitmap, contact, sendMode, lastMessage);
            // Both bitmaps are recycled once the message is built. Callers must not use them after
            // this call, and the factory must not need the originals later.
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            System.gc();
        } catch (OutOfMemoryError error) {
            // 内存不足，发送失败
            System.gc();
            showToast(R.string.msg_send_error);
        }

        if (result != null) {
            UserMessageSendTask temp = (UserMessageSendTask) result;
            addTimeBlock(temp.message);
            messages.add(temp.message);
            contentAdapter.notifyDataSetChanged();
            inputEditText.setText("");
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the content send methods, this jumps straight to the last index
                    // rather than scrolling smoothly.
                    listView.setSelection(contentAdapter.getCount() - 1);
                }
            });
            new MessageSender().send(temp, true, new picSendHandle());
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        }
    }

    public void sendGroupPicture(Bitmap rightBitmap, Bitmap leftBitmap) {
        if (!isGroupChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupMessageSendTask result = null;
        try {
            result = ChatMessageFactory.createGroupMessage(rightBitmap, leftBitmap, group, sendMode);
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            System.gc();
        } catch (OutOfMemoryError error) {
            // 内存不足，发送失败
            System.gc();
            showToast(R.string.msg_send_error);
        }

        if (result != null) {
            GroupMessageSendTask temp = (GroupMessageSendTask) result;
            inputEditText.setText("");
            IMGroupChatMessage msg = temp.message;
            addTimeBlock(msg);
            messages.add(msg);
            contentAdapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(contentAdapter.getCount() - 1);
                }
            });
            new MessageSender().send(temp, true, new picSendHandle());
        } else {
            showToast(R.string.msg_send_error);
            System.gc();
        }
    }

    public void sendGroupContent(final IMContentType contentType) {
        if (!isGroupChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupMessageSendTask result = null;
        switch (contentType) {
        case TXT:
            if (isBlank(cardJson)) {
                result = ChatMessageFactory.createGroupMessage(inputEditText.getText().toString(), group, contentType);
            } else {
                result = ChatMessageFactory.createGroupMessage(cardJson, group, contentType);
                cardJson = "";
            }
            break;
        case PICTURE:
            try {
                result = ChatMessageFactory.createGroupMessage(rightBitmap, leftBitmap, group, sendMode);
            } catch (OutOfMemoryError error) {
                // 内存不足，发送失败
                System.gc();
                showToast(R.string.msg_send_error);
            }
            break;
        case LOCATION:
            result = ChatMessageFactory.createGroupMessage(draftText, group, IMContentType.LOCATION);
            break;
        case VOICE:
            result = ChatMessageFactory.createGroupMessage(voiceFile, group, voiceDuration / 1000);
            break;
        case CT_USER_CARD:
            result = ChatMessageFactory.createGroupMessage(cardJson, group, contentType);
            cardJson = "";
            break;
        default:
            Log.e("ImChatActivity", "input a invalid message type");
            break;
        }
        if (result != null) {
            GroupMessageSendTask temp = (GroupMessageSendTask) result;
            inputEditText.setText("");
            IMGroupChatMessage msg = temp.message;
            // Group messages get the same time-block handling as user messages before they are
            // appended.
            addTimeBlock(msg);
            messages.add(msg);
            contentAdapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > 11) {
                        listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                    } else {
                        listView.setSelection(contentAdapter.getCount());
                    }
                }
            });
            if (contentType == IMContentType.PICTURE) {
                new MessageSender().send(temp, true, new picSendHandle());
            } else {
                // Group sends pass callback code 1, while user sends pass 0.
                new MessageSender().send(temp, true, new MessageCallback(1));
            }
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            System.gc();
        }
    }

    /**
     * This must be called before the message itself is added to messages, so the block lands above
     * the message it heads.
     */
    public void addTimeBlock(IMBaseChatMessage msg) {
        if (messages.size() > 0) {
            IMBaseChatMessage lastMsg = null;
            ImTimeBlockMessage lastTimeBlock = null;
            // This walks backwards from the end and stops at the first time block it finds. The
            // gap is measured from the most recent block, not from the most recent message.
            for (int i = messages.size() - 1; i >= 0; i--) {
                lastMsg = messages.get(i);
                if (lastMsg instanceof ImTimeBlockMessage) {
                    lastTimeBlock = (ImTimeBlockMessage) lastMsg;
                    Log.i(TAG, "near time block:" + lastTimeBlock.a);
                    break;
                }
            }
            // The list holds messages but no time block yet, so a block is always inserted before
            // this message. A new conversation therefore starts with a time header.
            if (lastTimeBlock == null) {
                lastTimeBlock = new ImTimeBlockMessage();
                lastTimeBlock.a = msg.getCreatedTime();
                messages.add(lastTimeBlock);
            } else {
                long lastMsgTime = lastTimeBlock.a;
                // A new time block is added only when this message is more than 300000 ms (5 × 60
                // × 1000) after the value stored in the nearest earlier block. For example, a
                // message created 4 minutes after that block adds nothing, while one created 6
                // minutes after adds a block.
                if (msg.getCreatedTime() - lastMsgTime > 5 * 60 * 1000) {
                    // 5min 添加一条 时间消息
                    lastTimeBlock = new ImTimeBlockMessage();
                    lastTimeBlock.a = msg.getCreatedTime();
                    messages.add(lastTimeBlock);
                }
                // This runs only on this branch, after a possible insertion, so two adjacent
                // blocks left by earlier edits collapse into one.
                removeDuplicateTimeBlocks();
            }
        } else {
            // For an empty list the first entry is always a time block whose value is the created
            // time of the message about to be appended.
            ImTimeBlockMessage lastTimeBlock = new ImTimeBlockMessage();
            lastTimeBlock.a = msg.getCreatedTime();
            messages.add(lastTimeBlock);
        }
    }

    /**
     * When two time blocks sit next to each other, the earlier one is dropped and the later one is
     * kept. Matches are collected first and removed after the loop, so indices stay valid while
     * scanning.
     */
    public void removeDuplicateTimeBlocks() {
        List<IMBaseChatMessage> removedList = new ArrayList<IMBaseChatMessage>();
        for (int i = 0; i < messages.size(); i++) {
            if (i != 0) {
                IMBaseChatMessage pre = messages.get(i - 1);
                IMBaseChatMessage cur = messages.get(i);
                if (pre instanceof ImTimeBlockMessage && cur instanceof ImTimeBlockMessage) {
                    removedList.add(pre);
                }
            }
        }
        // removeAll removes by equals(). The shown code relies on each collected block being a
        // distinct object.
        messages.removeAll(removedList);
    }

}
