package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.groupchat.GroupMemberComparator;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.refact.AvatarHolder;
import com.garsadex.pocket.IM.dao.GroupMessageDao;
import com.garsadex.pocket.IM.dao.UserMessageDao;
import com.garsadex.pocket.IM.loader.ChatHistoryLoader;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.common.ActivityLifecycleListener;
import com.garsadex.pocket.common.action.ActionListener;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.text.TextFormatter;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenHolder;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.roster.dao.ContactDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * im聊天窗口，目前支持三类窗口：单人聊天、公共号聊天（跟单人一样）、群聊
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
        AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
        VoiceRecordFragment.VoiceRecordListener, ActionListener, KeyboardListenHolder.KeyboardStateListener {
    public static final String TAG = ImChatActivity.class.getSimpleName();

    public static enum ChatTargetType {
        USER, GROUP
    };

    public static enum ChatMode {
        Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
    };

    /**
     * 判断应该在什么状态下显示底部输入栏
     */
    private enum PanelType {
        EXPRESSION, ATTACHMENT, VOICERECORD, NONE
    };

    /**
     * 群头像显示
     */
    private AvatarHolder avatarHolder;

    /**
     * 消息列表
     */
    private ListView listView;

    /**
     * 附件选择面板
     */
    private LinearLayout attachmentPanel;

    private Handler handler;
    /**
     * 输入框
     */
    private ChatEditText inputEditText;

    int[] screenLocation = new int[4];

    /**
     * 表情
     */
    private ImageView expressionIcon;
    private ImageView attachmentIcon;

    private Bitmap leftBitmap;

    private Button addButton;
    private ImageView emojiButton;

    private ImageButton actionButton;

    private ViewOnClickListener clickListener;

    /**
     * 待重发消息是否已处理
     */
    private boolean isResumed = false;

    /**
     * 联系人
     */
    private Contact contact;
    /**
     * 群
     */
    private Group group;

    private ChatTargetType chatType;

    /**
     * 聊天内容适配器
     */
    private ChatContentAdapter<?> contentAdapter;

    /**
     * 图片加载
     */
    private ImageFetcher imageLoader;

    /**
     * 聊天内容
     */
    private List<IMBaseChatMessage> messages;

    /**
     * 让activity可以监听软键盘的变化。
     * */
    private KeyboardListenLinearLayout keyboardLayout;

    /**
     * 上一次消息，目前只限公共号使用
     */
    private IMBaseChatMessage lastMessage;

    /**
     * 加载消息、历史记录等数据
     */
    private ChatDataLoader chatPresenter;

    /**
     * 历史信息载入
     */
    private ChatHistoryLoader chatHistoryLoader;

    /**
     * 加载到历史聊天记录最后一条
     */
    private boolean historyEnd;

    /**
     * 草稿
     */
    private Draft draft;

    private ImageView editBarDelete, cameraIcon, cameraIcon2;

    /**
     * 图片上传
     */
    private PictureUploader pictureUploader;

    /**
     * 恢复页面时优先填入输入框的文本
     */
    private String pendingText = "";

    /**
     * Touching the message list closes any open panel and the soft keyboard, except in Edit mode.
     * It returns false so the ListView still receives the event and can scroll normally.
     */
    private class ChatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                ActivityUtils.hideKeyboard(ImChatActivity.this);
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideNotifyPanel();
                break;
            default:
                break;
            }
            return false;
        }
    }

    /**
     * 聊天页面呈现器
     */
    class ChatDataLoader extends ActivityLifecycleListener {

        /**
         * 刷新群组成员头像
         */
        public void refreshGroupAvatars() {
            // Shows up to three group member avatars, taken from the end of the list after sorting
            // with GroupMemberComparator. The last member goes to the first slot, the one before
            // it to the second, and so on.
            try {
                List<Contact> contacts = new ContactDao().queryGroupMembers(group.getServerId());

                Collections.sort(contacts, new GroupMemberComparator(group));
                if (contacts.size() >= 3) {
                    for (int i = 0; i < 3; i++) {
                        Contact contact = contacts.get(contacts.size() - 1 - i);
                        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
                        switch (i) {
                        case 0:
                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.firstAvatar);
                            break;
                        case 1:
                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.secondAvatar);
                            break;
                        case 2:
                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.thirdAvatar);
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact contact = contacts.get(contacts.size() - 1 - i);
                        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
                        switch (i) {
                        case 0:

                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.firstAvatar);

                            break;
                        case 1:

                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.secondAvatar);
                            break;
                        case 2:

                            avatarLoader.loadAvatar(pictureInfo, contact.name, avatarHolder.thirdAvatar);
                            break;
                        default:
                            break;
                        }
                    }

                    // With fewer than three members, the unused slots are painted as white circles
                    // after 500 ms. Handler() binds to the calling thread's looper, so this method
                    // must run on a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // An empty member list matches neither branch, and all three slots are
                            // left as they were.
                            if (contacts.size() == 2) {
                                avatarHolder.thirdAvatar.setImageResource(R.drawable.shape_circle_white_no_stroke);
                            } else if (contacts.size() == 1) {
                                avatarHolder.secondAvatar.setImageResource(R.drawable.shape_circle_white_no_stroke);
                                avatarHolder.thirdAvatar.setImageResource(R.drawable.shape_circle_white_no_stroke);
                            }

                        }
                    }, 500);// 500毫秒后用白色圆形填充空缺的头像位
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCreate(Activity activity) {
            // 初始化adapter
            messages = new ArrayList<IMBaseChatMessage>();
            contentAdapter = new ChatContentAdapter<IMBaseChatMessage>(ImChatActivity.this, messages);
            contentAdapter.setAvatarLoader(avatarLoader);
            contentAdapter.setImageFetcher(imageLoader);
            contentAdapter.setPictureUploader(pictureUploader);

            // The footer is added only if none exists, so running onCreate again does not stack
            // loading footers.
            if (listView.getFooterViewsCount() <= 0) {
                addLoadingFooter();
            }
            // Once the history end has been reached, the adapter is not reattached and the list is
            // not scrolled to the bottom.
            if (!historyEnd) {
                listView.setAdapter(contentAdapter);
            }

            // 注册到adpter
            contentAdapter.setActionListener(ImChatActivity.this);

            if (!historyEnd)
                scrollToBottom();

            // 加载草稿
            draft = getDraft();
        }

        /**
         * 加载“正在加载” ‘ui
         */
        public void addLoadingFooter() {
            View view = LayoutInflater.from(ImChatActivity.this).inflate(R.layout.view_list_footer, listView, false);
            view.setClickable(true);
            listView.addFooterView(view);
        }

        /**
         * Returns an empty list, never null, when the chat target is missing or has no positive
         * server id.
         */
        public List<IMBaseChatMessage> queryMessagesPage(int page) {
            switch (chatType) {
            case USER:
                    if (contact != null && contact.getServerId() > 0) {
                        return queryUserMessages(page);
                    }
                    break;
                case GROUP:
                    if (group != null && group.getServerId() > 0) {
                        return queryGroupMessages(page);
                    }
                    break;
                default:
                    AppLogger.log(TAG, "illegal argument on execute queryData");
                    break;
            }
            return new ArrayList<IMBaseChatMessage>();
        }

        public void refreshMessages() {

            if (contentAdapter != null) {

                contentAdapter.notifyDataSetChanged();
            }
            // Selecting position messages.size() moves the list to its end.
            if (listView != null)
                listView.setSelection(messages.size());
            // Transformed messages are sent only when the contact or the group has a positive
            // server id.
            if (contact != null && contact.serverId > 0 || group != null && group.getServerId() > 0) {
                sendTransformedMessages();
            }
            // Clearing the unread markers is database work, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 数据库操作，去掉当前的红点
                    Log.i(TAG, "updateMsgReadState");
                    chatPresenter.sendUpdateMessage();
                }
            }, "ImChatActivity").start();
        }

        /**
         * 加载新会话
         */
        public void loadNewMessages() {
            // Loads messages newer than the last one in the list and appends them with time
            // separators. Group chats of type JOB_RELATED do not take the group branch and fall
            // through to the contact check instead.
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            if (group != null && group.getServerId() > 0 && group.type != GroupType.JOB_RELATED)
                try {
                    long lastId = 0;
                    // An empty list means lastId stays 0, so the DAO is asked for messages after
                    // id 0.
                    if (messages.size() > 0) {
                        lastId = messages.get(messages.size() - 1).getId();
                    }

                    List<IMGroupChatMessage> messages = new GroupMessageDao().queryNewMessages(lastId, group.getServerId());

                    // Messages already present, compared by contains (that is, by equals), are
                    // removed so a repeated query does not show duplicates.
                    for (Iterator<IMGroupChatMessage> iterator = messages.iterator(); iterator.hasNext();) {
                        IMGroupChatMessage message = iterator.next();
                        if (ImChatActivity.this.messages.contains(message))
                            iterator.remove();
                    }

                    if (CollectionUtils.isNotEmpty(messages)) {
                        AppLogger.log(TAG, "queryNewsData:" + messages);
                        queryed = addTimeBlocks(messages);
                        AppLogger.log(TAG, "queryNewsData after add TimeBlock:" + queryed);
                    }
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
            else if (contact != null && contact.getServerId() > 0)
                try {
                    long lastId = 0;
                    if (messages.size() > 0) {
                        lastId = messages.get(messages.size() - 1).getId();
                    }
                    List<IMUserChatMessage> messages = new UserMessageDao().queryNewMessages(lastId, contact.getServerId());
                    for (Iterator<IMUserChatMessage> iterator = messages.iterator(); iterator.hasNext();) {
                        IMUserChatMessage message = iterator.next();
                        if (ImChatActivity.this.messages.contains(message))
                            iterator.remove();
                    }

                    if (CollectionUtils.isNotEmpty(messages)) {
                        AppLogger.log(TAG, "queryNewsData:" + messages);
                        queryed = addTimeBlocks(messages);
                        AppLogger.log(TAG, "queryNewsData after add TimeBlock:" + queryed);
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
            // With no adapter, nothing queried is appended and the queried messages are discarded.
            if (contentAdapter != null) {
                ImChatActivity.this.messages.addAll(queryed);
                contentAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Inserts time separators into newly loaded messages so they continue the timeline already
         * on screen. It first scans the current list backwards for the most recent
         * ImTimeBlockMessage and uses its time as the reference. If no separator exists yet, the
         * reference stays 0 and the first displayable message always gets a separator.
         */
        public List<IMBaseChatMessage> addTimeBlocks(List<? extends IMBaseChatMessage> queryed) {
            List<IMBaseChatMessage> messages2 = new ArrayList<IMBaseChatMessage>();

            long preBlockTime = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {// 往前找，获取已有的时间线
                IMBaseChatMessage message = messages.get(i);
                if (message instanceof ImTimeBlockMessage) {
                    preBlockTime = ((ImTimeBlockMessage) message).time;
                    AppLogger.log(TAG, "get preBlockTime:" + preBlockTime);
                    break;
                }
            }
            for (int i = 0; i < queryed.size(); i++) {
                IMBaseChatMessage message = queryed.get(i);
                // Non-displayable messages are dropped from the result entirely, so the output can
                // be shorter than the input.
                if (!isDisplayable(message)) {
                    continue;
                }
                if (i == 0) {
                    // 时间线为0，或者新读取到的消息大于5分钟，添加时间线
                    if (preBlockTime == 0 || message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        preBlockTime = message.getCreatedTime();
                        timeBlockMessage.time = preBlockTime;
                        messages2.add(timeBlockMessage);
                        messages2.add(message);
                    } else {
                        messages2.add(message);
                    }
                } else {
                    // This compares with the previous input element even when that element was
                    // filtered out by isDisplayable.
                    IMBaseChatMessage preChatMessage = queryed.get(i - 1);
                    // 如果前面的消息时间戳小于后面的时间戳，则将它添加到队列的最后面
                    if (message.getCreatedTime() < preChatMessage.getCreatedTime()) {
                        messages2.add(message);
                        continue;
                    }
                    if (message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        timeBlockMessage.time = message.getCreatedTime();
                        messages2.add(timeBlockMessage);
                        preBlockTime = message.getCreatedTime();
                    }
                    messages2.add(message);
                }
            }
            return messages2;
        }

        /**
         * 过滤掉不需要现实在聊天窗口的消息
         */
        public boolean isDisplayable(IMBaseChatMessage msg) {
            if (msg.getContentType() == IMContentType.SYSTEM) {
                List<IMChatContent> contents = msg.contents;
                if (CollectionUtils.isNotEmpty(contents)) {
                    return TextUtils.isEmpty(contents.get(0).systemContent) == false;
                }
            }

            // A message of any other class, or one missing a sender, a recipient or contents, is
            // never displayed.
            if (msg instanceof IMGroupChatMessage) {
                IMGroupChatMessage message = (IMGroupChatMessage) msg;
                if (message.from != null && message.to != null && CollectionUtils.isNotEmpty(message.contents)) {
                    return true;
                }
            } else if (msg instanceof IMUserChatMessage) {
                IMUserChatMessage message = (IMUserChatMessage) msg;
                if (message.from != null && message.getTo() != null && CollectionUtils.isNotEmpty(message.contents)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Used for a freshly queried page. Unlike addTimeBlocks, it ignores separators already in
         * the list: the first displayable message always gets its own separator. It also detects
         * one stuck outgoing message and asks the handler to resend it.
         */
        public List<IMBaseChatMessage> resendAndAddTimeBlocks(List<? extends IMBaseChatMessage> queryed) {
            List<IMBaseChatMessage> messages2 = new ArrayList<IMBaseChatMessage>();

            long preBlockTime = 0;

            for (int i = 0; i < queryed.size(); i++) {
                IMBaseChatMessage message = queryed.get(i);
                if (!isDisplayable(message)) {
                    continue;
                }
                if (message.sendStatus == SendStatus.SENDING) {
                    // A message counts as stuck when it is still SENDING, has no picture upload
                    // task, and was created more than 30 * 1000 ms = 30 s ago. isResumed makes
                    // this fire at most once for this activity instance, even across later pages.
                    if (pictureUploader.getUploadTasks().get(message) == null && System.currentTimeMillis() - message.getCreatedTime() > 30 * 1000 && !isResumed) {
                        if (i != 0) {
                            isResumed = true;
                            int index = i - 1;
                            IMBaseChatMessage chatMessage = queryed.get(index);
                            while (chatMessage instanceof ImTimeBlockMessage) {
                                if (index > 0) {
                                    chatMessage = queryed.get(index);
                                    index--;
                                }
                            }
                            // Handler message 3 carries under "chatmessage" the element before the
                            // stuck message in the queried list.
                            Message message2 = handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putParcelable("chatmessage", chatMessage);
                            message2.what = 3;
                            message2.setData(data);
                            message2.sendToTarget();
                        } else {
                            // For the first message in the page there is no earlier element, so
                            // message 3 is sent with a null "chatmessage".
                            Message message2 = handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putParcelable("chatmessage", null);
                            message2.what = 3;
                            message2.setData(data);
                            message2.sendToTarget();
                        }
                    }
                }

                if (i == 0) {
                    // 第一条消息前总是添加时间线
                    ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                    preBlockTime = message.getCreatedTime();
                    timeBlockMessage.time = preBlockTime;
                    messages2.add(timeBlockMessage);
                    messages2.add(message);
                } else {
                    IMBaseChatMessage preChatMessage = queryed.get(i - 1);
                    // 如果前面的消息时间戳小于后面的时间戳，则将它添加到队列的最后面
                    if (message.getCreatedTime() < preChatMessage.getCreatedTime()) {
                        messages2.add(message);
                        continue;
                    }
                    if (message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        timeBlockMessage.time = message.getCreatedTime();
                        messages2.add(timeBlockMessage);
                        preBlockTime = message.getCreatedTime();
                    }
                    messages2.add(message);
                }
            }
            return messages2;
        }

        /**
         * 查询用户消息
         */
        public List<IMBaseChatMessage> queryUserMessages(long msgId) {
            // Reads a page of 20 user messages starting from msgId. Database and number-format
            // errors are logged, and whatever was collected is returned, possibly an empty list.
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            try {
                // 从磁盘读取IM消息
                List<IMUserChatMessage> budMessages = new UserMessageDao().queryMessages(contact.serverId, msgId, 20);

                // 如果是公共号,记录公共号发来的消息
                if (contact != null && contact.pidType == PidType.PUBLIC) {
                    for (IMUserChatMessage chatMessage : budMessages) {
                        if (chatMessage.from.equals(contact) && chatMessage.fromDid != 0) {
                            lastMessage = chatMessage;
                            break;
                        }
                    }
                }

                List<IMBaseChatMessage> messages2 = resendAndAddTimeBlocks(budMessages);
                queryed.addAll(messages2);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            return queryed;
        }

        /**
         * 查询群聊消息
         */
        public List<IMBaseChatMessage> queryGroupMessages(long msgId) {
            // Group pages use the same page size of 20 and the same separator and resend handling
            // as user pages.
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            try {

                List<IMGroupChatMessage> budMessages = new GroupMessageDao().queryMessages(group.serverId, msgId, 20);
                // 统一添加时间线
                List<IMBaseChatMessage> messages2 = resendAndAddTimeBlocks(budMessages);
                queryed.addAll(messages2);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            return queryed;
        }

        public List<IMBaseChatMessage> loadOlderMessages() {
            // This uses group.serverId without a null check, so it is only meaningful for group
            // chats. The same applies to loadHistory.
            final List history = new ArrayList<IMBaseChatMessage>();

            if (chatHistoryLoader == null) {
                chatHistoryLoader = new ChatHistoryLoader();
            }
            // The starting point is the msgServerId of the first message in the list with a
            // non-null content type. If there is none, it stays 0.
            long lastMsgId = 0;
            // 以第一条有效消息的服务器id为起点，向服务器获取更早的数据
            if (messages != null && messages.size() > 0) {
                for (IMBaseChatMessage msg : messages) {
                    if (msg != null && msg.getContentType() != null) {
                        lastMsgId = msg.msgServerId;
                        break;
                    }
                }
            }

            chatHistoryLoader.loadHistoryBefore(group.serverId, 20, lastMsgId, new ResultCallback() {
                @Override
                public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                    if (!result.failed) {
                        ArrayList<T> nhistory = (ArrayList<T>) result.data;
                        if (nhistory != null) {
                            // Server results are added in reverse order.
                            for (int i = nhistory.size() - 1; i >= 0; i--) {
                                T obj = nhistory.get(i);
                                history.add(obj);
                            }
                        }
                    }
                }
            }, false);
            return history;
        }

        public void loadHistory(final ResultCallback callback) {
            if (chatHistoryLoader == null) {
                chatHistoryLoader = new ChatHistoryLoader();
            }

            chatHistoryLoader.loadHistory(group.serverId, 20, callback, false);

        }

        @Override
        public void onResume(Activity activity) {
            // 恢复草稿
            if (draft != null) {

                // Text in pendingText takes priority over the saved draft and is used only once,
                // then cleared. The add button and expression icon are switched only when the
                // draft is restored; otherwise the text watcher sets them.
                if (pendingText.length() > 0) {
                    inputEditText.setText(pendingText);
                    pendingText = "";
                } else {
                    inputEditText.setText(TextFormatter.format(draft.content, ImChatActivity.this, false));
                    addButton.setVisibility(View.VISIBLE);
                    expressionIcon.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public void onStart(Activity activity) {

            // Listeners are attached in onStart, so a new click listener replaces the old one each
            // time the activity starts.
            clickListener = new ViewOnClickListener();
            actionButton.setOnClickListener(clickListener);

            attachmentIcon.setOnClickListener(clickListener);
            expressionIcon.setOnClickListener(clickListener);
            addButton.setOnClickListener(clickListener);
            editBarDelete.setOnClickListener(clickListener);
            cameraIcon.setOnClickListener(clickListener);
            cameraIcon2.setOnClickListener(clickListener);
            emojiButton.setOnClickListener(clickListener);
            attachmentPanel.setOnClickListener(clickListener);

            keyboardLayout.setOnKeyboardStateChangedListener(ImChatActivity.this);
            inputEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Input made only of spaces and newlines counts as empty and shows the
                    // expression icon instead of the add button. Other whitespace, such as tabs,
                    // counts as content.
                    if (s.toString().replaceAll(" ", "").replaceAll("\n", "").length() <= 0) {
                        addButton.setVisibility(View.GONE);
                        expressionIcon.setVisibility(View.VISIBLE);

                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        expressionIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 监听图片上传进度
            pictureUploader.setUploadListener(new PictureUploader.PictureUploadListener() {
                @Override
                public void onProgress(final IMBaseChatMessage message, final int progress) {
                    // Upload progress can arrive from another thread, so list and adapter changes
                    // are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Progress is ignored for messages no longer in the list. It is
                            // written to the message's first content.
                            if (messages.indexOf(message) != -1) {
                                IMBaseChatMessage baseChatMessage = messages.get(messages.indexOf(message));
                                IMChatContent chatContent = (IMChatContent) baseChatMessage.getContents().get(0);
                                chatContent.progress = progress;
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            listView.setOnScrollListener(ImChatActivity.this);
            listView.setOnTouchListener(new ChatTouchListener());
        }

    }
}
