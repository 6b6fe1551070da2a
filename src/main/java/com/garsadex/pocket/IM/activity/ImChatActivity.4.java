package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.transform.MessageTransformer;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ActionHelper;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardStateHelper;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.callback.ContactListLoader;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.service.GroupService;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.ui.widget.ListDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.PhoneUtils;
import com.garsadex.pocket.utils.RecentEmojiStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单聊、群聊窗口
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
        AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
        VoiceRecordFragment.VoiceRecordListener, ActionHelper.ActionListener,
        KeyboardStateHelper.KeyboardStateListener {
    public static final String TAG = ImChatActivity.class.getSimpleName();

    // 聊天的模式
    private ChatMode chatMode = ChatMode.Chat;

    private Contact contact;
    private Group currentGroup;
    private ChatTargetType chatType;

    private LinearLayout chatContainer;

    // 左边头像
    private Bitmap leftBitmap;

    // 右边头像
    private Bitmap rightBitmap;

    private ChatContentAdapter<?> contentAdapter;
    //聊天消息列表控件
    private ListView listView;
    // 是否已加入讨论
    private boolean isDiscussJoined;
    // 编辑的标题栏
    private LinearLayout editBar;
    private ImageView editBarDelete;
    private ImageView cameraIcon, cameraIcon2;
    // 未读消息数提示
    private TextView hintLabel;

    private Button editConfirmButton;

    // 未读的消息数
    private int unreadCount = 0;
    private boolean historyEnd = false;
    // 底部输入的区域
    private LinearLayout bottomLayout;
    private LinearLayout attachmentPanel;
    // 输入编辑框
    private ChatEditText inputEditText;

    private ImageView expressionIcon;
    private ImageView attachmentIcon;

    // 输入区域
    private FrameLayout inputArea;
    private ImageButton actionButton;
    private ImageView keyboardIcon;
    // 表情图标
    private ImageView emojiButton;

    private ImageView notepadTitleButton;

    // 名片信息
    private String cardJson;
    // 录音文件
    private File voiceFile;
    private long voiceDuration;

    private List<IMBaseChatMessage> messages;

    int[] viewStates = new int[4];

    private PanelType panelType=PanelType.NONE;

    private enum PanelType {
        EXPRESSION,ATTACHMENT,VOICERECORD,NONE
    }

    public static enum ChatMode {
        Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
    }

    public static enum ChatTargetType {
        // 个人
        USER,
        // 群组
        GROUP
    }

    private IMBaseChatMessage lastMessage;

    private class ChatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In any mode other than Edit, touching the list closes panels and the keyboard and
            // returns to Chat. In Edit the mode is kept so selection is not lost.
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                //关闭软键盘
                ActivityUtils.hideKeyboard(ImChatActivity.this);

            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideNotifyPanel();
            }
            // Returning false lets the list still scroll and handle clicks after this listener
            // runs.
            return false;
        }
    }

    /**
     * Sets the visibility of the bottom bar, edit bar and attachment panel for each mode. notify
     * redraws the list so items reflect selection or edit state.
     */
    public void switchStatus(ChatMode mode, boolean notify) {
        switch (mode) {
            // 编辑模式
            case Edit:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
                attachmentPanel.setVisibility(View.GONE);
                chatMode = mode;
                // 刷新
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                // 确认的按钮显示
                editConfirmButton.setVisibility(View.VISIBLE);
                hintLabel.setVisibility(View.INVISIBLE);

                // The current visibilities are saved before the edit bar takes over; Chat, Voice
                // and ChatMenuPop restore them on the way out.
                saveViewVisibility();
                editConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认
                        changeChatMode(chatType == ChatTargetType.GROUP && currentGroup.type == GroupType.JOB_RELATED && !isDiscussJoined ? ChatMode.NotInDiscuss : ChatMode.Chat);
                        // The unread hint hidden on entering edit mode is shown again only when
                        // there are unread messages and historyEnd is false.
                        if (unreadCount > 0 && !historyEnd) {
                            hintLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            // 聊天的模式
            case Chat:
                bottomLayout.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                // In a joined group with historyEnd set, the keyboard icon is reused as a settings
                // button and the notepad title button is hidden.
                if (chatType == ChatTargetType.GROUP && historyEnd && isDiscussJoined) {
                    keyboardIcon.setImageResource(R.drawable.title_setting);
                    keyboardIcon.setVisibility(View.VISIBLE);
                    chatContainer.setVisibility(View.VISIBLE);
                    notepadTitleButton.setVisibility(View.INVISIBLE);
                }
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                break;
            // 录音模式
            case Voice:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                break;
            case ChatMenuPop:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                break;
            case NotInDiscuss:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                // The not-joined state keeps the attachment panel visible with the keyboard and
                // action buttons shown, instead of the normal input bar.
                attachmentPanel.setVisibility(View.VISIBLE);
                contentAdapter.clearSelection();
                chatMode = mode;
                editConfirmButton.setVisibility(View.INVISIBLE);
                keyboardIcon.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                break;
            default:
                Log.e(TAG, "illegalargment on switchActivityStatus");
                break;
        }
    }

    @Override
    public void changeChatMode(ChatMode mode) {
        switchStatus(mode, true);
    }

    @Override
    public ChatMode getChatMode() {
        return chatMode;
    }

    private void openLocationPicker() {
        ActivityRouter.Location.open(this, 2, "");
    }

    @Override
    public void onAttachmentSelected(AttachmentFragment.AttachmentType attachment) {
        switch (attachment) {
            case PICTURE:

                ActivityRouter.Picture.open(this, 5, 5, 10023);
                hideAttachmentPanel();
                break;
            case CAMERA:
                openCamera();
                hideAttachmentPanel();
                break;
            case MOVIE:
                ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setContext(this).setMaxCount(2).setSingleChoice(false)
                        .setShowHeader(true);
                Intent intent1 = new Intent(this, CommonChooseActivity.class);
                intent1.putExtra("choose_param", builder.build());
                intent1.putExtra("animType", true);
                startActivity(intent1);
                hideAttachmentPanel();
                break;
            case LOCATE:
                openLocationPicker();
                hideAttachmentPanel();
                break;
            case PHONE:
                if (contact != null) {
                    Contact.ContactBlob blob = contact.getContactBlob();
                    if (blob != null) {
                        List<PhoneType> phoneList = blob.phoneTypeList;
                        if (CollectionUtils.isNotEmpty(phoneList)) {
                            // One number dials at once; several open a picker. With no listed
                            // numbers, the job number is dialled instead.
                            if (phoneList.size() == 1) {
                                PhoneUtils.call(this, phoneList.get(0).value);
                            } else {
                                List<String> phones = new ArrayList<String>();
                                for (PhoneType phone : phoneList) {
                                    phones.add(phone.value);
                                }
                                ListDialog dialog = new ListDialog(this, phones);
                                dialog.getWindow().getAttributes().dimAmount = 0.5f;
                                dialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int position, String phone) {
                                        PhoneUtils.call(ImChatActivity.this, phone);
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            // Reached only when the blob exists but its phone list is empty. A
                            // null blob dials nothing.
                            PhoneUtils.call(this, contact.getJobNumber());
                        }
                    }
                }
            // PHONE falls through to default, which only breaks, so the attachment panel stays
            // open after a call or the number dialog.
            default:
                break;
        }
    }

    /**
     * Panel type is reset to NONE so the next panel toggle starts from a closed state.
     */
    public void hideAttachmentPanel(){
        hidePanel(PanelType.ATTACHMENT, false);
        panelType = PanelType.NONE;
    }

    @Override
    public void onVoiceRecorded(String filePath, long duration) {
        // Voice is sent as a single-contact message when contact is set, otherwise as group
        // content.
        voiceFile = new File(filePath);
        Log.i(TAG, "voice size:" + (voiceFile.length() / 1024));
        voiceDuration = duration;
        // Input is re-enabled once a recording is done; it is turned off while recording.
        setInputEnabled(true);
        if (contact == null) {
            sendGroupContent(IMContentType.VOICE);
        } else {
            sendContent(IMContentType.VOICE);
        }
    }

    @Override
    public void setCancelTextVisible(boolean visible) {
        cancelText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    private TextView cancelText;
    // 转发过来的消息
    private void sendTransformedMessages() {
        List<IMBaseChatMessage> mMessages = getIntent().getParcelableArrayListExtra("transform_messages");
        if (mMessages != null && mMessages.size() > 0) {
            MessageTransformer.MessageTransformParams params = new MessageTransformer.MessageTransformParams();
            params.contentAdapter = contentAdapter;
            params.messages = messages;
            params.activity = this;
            params.listView = listView;
            params.contact = contact;
            params.group = currentGroup;
            for (IMBaseChatMessage m : mMessages) {
                if (contact != null) {// 个人的
                    // Each message gets its own transformer but shares the same params and the
                    // same lastMessage reference.
                    new MessageTransformer(params, new picSendHandle(), lastMessage).transformToContact(m);
                } else if (currentGroup != null) {// 群聊的
                    new MessageTransformer(params, new picSendHandle(), lastMessage).transformToGroup(m);
                } else {
                    AppLogger.log(TAG, "mContactData and mGroupData is null");
                }
            }
        }
        // 送了就置为空
        getIntent().putParcelableArrayListExtra("transform_messages", null);
    }

    @Override
    public void onExpressionSelected(String expressionId) {
        if (expressionId.equals("del")) {
            Log.i(TAG, "delete!");
            deleteLastInput();
        } else if (expressionId.equals("send")) {
            // Sending from the expression panel refuses empty text; a single-contact chat sends
            // person content, otherwise group content.
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                Toast.makeText(this, R.string.content_not_null, Toast.LENGTH_SHORT).show();
            } else {
                if (contact != null) {
                    sendContent(IMContentType.TXT);
                } else {
                    sendGroupContent(IMContentType.TXT);
                }
            }
        } else {
            List<String> histories = RecentEmojiStore.load(this);

            // Recent emoji list: the chosen id moves to the front. A new id is added at the head,
            // and when the list already holds 20 or more, the tail entry is dropped first, keeping
            // it at 20. A repeated id is only moved, never duplicated.
            if (!histories.contains(expressionId)) {
                if (histories.size() >= 20) {
                    histories.remove(histories.size() - 1);
                }
            } else {
                histories.remove(expressionId);
            }
            histories.add(0, expressionId);

            RecentEmojiStore.save(this, histories);

            String emojiStr = "emoji_" + expressionId;
            // The drawable is looked up by name "emoji_" + id in the fixed package, so an id
            // without a matching drawable yields resource id 0.
            int resId = getResources().getIdentifier(emojiStr, "drawable", "com.garsadex.pocket");
            // The text inserted is the [e]id[/e] marker, so the sent message keeps the code while
            // the ImageSpan covers the whole marker and shows the picture in the edit box.
            String emotStr = "[e]" + expressionId + "[/e]";
            Spannable span = Spannable.Factory.getInstance().newSpannable(emotStr);
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.express_width_small),
                    getResources().getDimensionPixelOffset(R.dimen.express_width_small));
            ImageSpan imgSpan = new ImageSpan(drawable, emojiStr);
            span.setSpan(imgSpan, 0, emotStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Insertion happens at the cursor start, not at the end of the text.
            inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), span);
        }
    }

    public void deleteLastInput() {
        Editable e = inputEditText.getText();
        // Empty text is left as is, so delete on an empty box does nothing.
        if (e.length() > 0) {
            // Only the last image span is checked. If it ends exactly at the text end, the whole
            // marker it covers is removed in one step, for example all of "[e]12[/e]". Otherwise
            // one character is removed.
            ImageSpan[] spans = e.getSpans(0, inputEditText.length(), ImageSpan.class);
            // 删除图片
            if (spans.length > 0) {
                int end = e.getSpanEnd(spans[spans.length - 1]);
                // 图片在最后
                if (end == e.length()) {
                    int start = e.getSpanStart(spans[spans.length - 1]);
                    e.removeSpan(spans[spans.length - 1]);
                    e.delete(start, end);
                    // 不再最后
                } else {
                    e.delete(e.length() - 1, e.length());
                }
                // 删除文本
            } else {
                e.delete(e.length() - 1, e.length());
            }
        }
    }

    // 返回上一层
    public void goBack() {
        // Without historyEnd, back opens the main tab screen on tab 0 with a source tag instead of
        // simply finishing.
        if (!historyEnd) {
            Intent intent = new Intent(this, MoaFragmentTabActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("from_where", "from_im_activity"); // 设置来源标记位
            startActivity(intent);
        } else {
            finish();
        }
    }

    private ActivityRouter.Discuss.DiscussKind discussKind;

    private String card;

    // 修改群组通知设置
    private void updateGroupNotifyType() {
        List<ContactGroup> contactGroups = new ArrayList<>();
        ContactGroup cGroup = new ContactGroup();
        cGroup.contactServerId = MoaApplication.getInstance().getCurrentUserId();
        cGroup.relatedSId = currentGroup.getServerId();
        cGroup.owner = MoaApplication.getInstance().getCurrentUser();
        cGroup.groupInfo = currentGroup;
        contactGroups.add(cGroup);
        // 本地关联关系存在，解除状态
        GroupService groupService = new GroupService();
        Group gOld = groupService.findById(currentGroup.serverId);
        // A locally deleted group row is marked not deleted before the server call, so the later
        // local update finds it.
        if (gOld != null && gOld.isDelete == IsDelete.YES) {
            gOld.isDelete = IsDelete.NO;
            groupService.updateGroup(gOld);
        }
        // Without a local group row, the request is skipped and an error is shown.
        if (gOld == null) {
            dismissProgress();
            showErrorToast(R.string.workdiscuss_group_not_exist);
        } else {
            try {
                new ContactListLoader().updateNotifyType(contactGroups,
                        discussKind == null ? null : discussKind == ActivityRouter.Discuss.DiscussKind.NOTIFICATION ? ContactGroup.GroupNotifyType.NO_PUSH
                                : ContactGroup.GroupNotifyType.PUSH, new ResultCallback() {
                            @Override
                            public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                // Results that arrive after the screen is finishing, or while data
                                // is still loading, are ignored, and the progress dialog is left
                                // as it is.
                                if (isFinishing() || isLoadingData()) {
                                    return;
                                }
                                dismissProgress();
                                if (!result.hasError) {
                                    // 更新本地
                                    GroupService service = new GroupService();
                                    Group g = service.findById(currentGroup.serverId);
                                    if (g != null) {
                                        g.reciverMsg = discussKind == null ? null : discussKind == ActivityRouter.Discuss.DiscussKind.NOTIFICATION ? ContactGroup.GroupNotifyType.NO_PUSH
                                                : ContactGroup.GroupNotifyType.PUSH;
                                        if (service.updateGroup(g) <= 0) {
                                            AppLogger.log(TAG, "update group reciverMsg status failed, g.serverId =  " + g.serverId);
                                        }
                                    }
                                    GroupService gService = new GroupService();
                                    gService.syncGroup(currentGroup, new ResultCallback() {
                                        @Override
                                        public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                            if (result.hasError) {
                                            } else {
                                            }
                                        }
                                    });
                                    // The mode switch is posted to the UI thread because this
                                    // callback may not run on it.
                                    isDiscussJoined = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            changeChatMode(ChatMode.Chat);
                                        }
                                    });

                                } else {
                                    showErrorMessage(new ErrorHandler().getErrorMessage(ImChatActivity.this, result.errorInfo));
                                }
                            }
                        });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void forwardMessages(List<IMBaseChatMessage> mMessages) {
        StringBuffer textInputs = new StringBuffer(); // 内容拼接
        ArrayList<String> shareFiles = new ArrayList<String>(); // 转发的图片列表
        String locateUrl = "";
        for (IMBaseChatMessage chatMessage : mMessages) {
            // Only the first content of each message is used; voice and note content are skipped.
            IMChatContent mChatContent = chatMessage.getContents().get(0);
            if (mChatContent.contentType == IMContentType.VOICE || mChatContent.contentType == IMContentType.NOTE) {
                continue;
            }
            switch (mChatContent.contentType) {
                case TXT:
                case PHONE:
                    // Text items are joined with a blank line between them, e.g. "a\n\nb\n\n".
                    textInputs.append(mChatContent.text + "\n\n");
                    break;
                case PICTURE:
                    shareFiles.add(mChatContent.text);
                    break;
                case LOCATION:
                    // When several locations are forwarded, only the last one is sent.
                    locateUrl = mChatContent.location;
                    break;
                case CT_USER_CARD:
                    ShareJsonParser.ShareUserCard cardInfo = ShareJsonParser.parseShareCard(mChatContent.text);
                    // Cards, links and notices that fail to parse are forwarded as their raw text.
                    if (cardInfo == null) {
                        textInputs.append(mChatContent.text + "\n\n");
                    } else {
                        textInputs.append(cardInfo.name + "\n" + cardInfo.departmentName + " " + cardInfo.position + "\n\n");
                    }
                    break;
                case CT_USER_LINK:
                    ShareJsonParser.ShareLink link = ShareJsonParser.parseShareLink(mChatContent.text);
                    if (link != null) {
                        String url = link.title + "\n" + link.url;
                        textInputs.append(url + "\n\n");
                    } else {
                        textInputs.append(mChatContent.text + "\n\n");
                    }
                    break;
                case CT_USER_NOTICE:
                    ShareJsonParser.ShareNotify n = ShareJsonParser.parseShareNotify(mChatContent.text);
                    if (n == null) {
                        textInputs.append(mChatContent.text + "\n\n");
                    } else {
                        textInputs.append(n.title + "\n\n");
                    }
                    break;
                default:
                    break;
            }
        }
        // The group server id is read here, so this expects currentGroup to be set.
        ActivityRouter.Share.send(this, textInputs.toString(), locateUrl, shareFiles, currentGroup.getServerId());
    }

    @Override
    public void setButtonsEnabled(boolean flag) {
        editBarDelete.setEnabled(flag);
        cameraIcon.setEnabled(flag);
        cameraIcon2.setEnabled(flag);
        // Buttons fade to full opacity when enabled and to 0.2 when disabled, over 500 ms.
        if (flag) {
            com.d.c.b.a(editBarDelete).b(1.0f).a(500L);
            com.d.c.b.a(cameraIcon).b(1.0f).a(500L);
            com.d.c.b.a(cameraIcon2).b(1.0f).a(500L);
        } else {
            com.d.c.b.a(editBarDelete).b(0.2f).a(500L);
            com.d.c.b.a(cameraIcon).b(0.2f).a(500L);
            com.d.c.b.a(cameraIcon2).b(0.2f).a(500L);
        }
    }

    @Override
    public void disableInput() {
        setInputEnabled(false);
    }

    @Override
    public void enableInput() {
        setInputEnabled(true);
    }

    public void setInputEnabled(boolean enabled) {
        // The input area is made clickable when input is disabled, the opposite of every other
        // control here.
        inputArea.setClickable(!enabled);
        actionButton.setClickable(enabled);
        keyboardIcon.setClickable(enabled);
        attachmentIcon.setClickable(enabled);
        expressionIcon.setClickable(enabled);
        emojiButton.setClickable(enabled);
        inputEditText.setEnabled(enabled);
    }

    @Override
    public ChatContentAdapter<?> getContentAdapter() {
        return contentAdapter;
    }

    @Override
    public Group getGroup() {
        return currentGroup;
    }

    @Override
    public Contact getContact() {
        return contact;
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // Loader 0 carries the conversation list used for the unread total; other loader ids are
        // ignored.
        switch (loader.getId()) {
            // 消息
            case 0:
                if (result != null) {
                    List<Object> items = (List<Object>) result;
                    // The total is rebuilt from zero on every load result, so each pass replaces
                    // the previous figure instead of adding to it.
                    totalUnread = 0;
                    for (Object item : items) {
                        if (item instanceof MsgItemVo) {
                            MsgItemVo vo = (MsgItemVo) item;
                            // Zero or negative per-item counts are ignored; only positive values
                            // add to the total.
                            if (vo.unreadCount > 0) {
                                totalUnread = totalUnread + vo.unreadCount;
                            }
                        } else if (item instanceof ImListVO) {
                            ImListVO vo = (ImListVO) item;
                            if (currentGroup != null && vo.group != null && (currentGroup.equals(vo.group))
                                    || (contact != null && vo.contact != null && contact.equals(vo.contact))) continue;
                            if (vo.unreadCount > 0) {
                                totalUnread = totalUnread + vo.unreadCount;
                            }
                        }
                    }
                    refreshUnread();
                }
                break;
        }
    }

    // 消息未读数字提醒
    @Override
    public void updateUnreadCount(int num) {
        // Before the label view exists, the count is dropped entirely, including the stored
        // unreadCount.
        if (hintLabel != null) {
            unreadCount = num;
            // In edit mode only the stored count changes; the label stays hidden and the edit
            // confirm handler shows it again later if unreadCount > 0.
            if (chatMode != ChatMode.Edit) {
                hintLabel.setVisibility(num > 0 && !historyEnd ? View.VISIBLE : View.GONE);
                // Counts above 99 show as "99+", e.g. 150 becomes "99+" while 42 shows as "42".
                // The empty string turns the int into text, so setText is given a string and not a
                // resource id.
                hintLabel.setText((num > 99 ? "99+" : num) + "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents from sources that are not accepted are dropped before setIntent, so getIntent
        // keeps the earlier one.
        if (!isSourceAccepted(intent.getStringExtra("from_activity"))) {
            return;
        }
        setIntent(intent);
        handleChooseResult(intent);
    }

    // 处理各类来源的
    public void handleChooseResult(Intent intent) {
        int hasChoseResult = intent.getIntExtra("has_choose_type", 0);
        // Only a result flagged with has_choose_type 1 and extension tag 2, a chosen user, is
        // handled. The first selected contact is sent as a card.
        if (hasChoseResult == 1) {
            int extensionTag = intent.getIntExtra("extension_tag", -1);
            switch (extensionTag) {
                // 用户
                case 2:

                    List<Contact> contacts = MoaApplication.getInstance().getContactCache().getSelected();
                    if (CollectionUtils.isNotEmpty(contacts)) {
                        Contact contact = contacts.get(0);
                        String department = contact.getDepartment();
                        // Missing department, post or name become empty strings so the card JSON
                        // never holds null for them.
                        if (department == null) {
                            department = "";
                        }
                        String post = contact.getPost();
                        if (post == null) {
                            post = "";
                        }

                        String name = contact.getName();
                        if (name == null) {
                            name = "";
                        }
                        try {
                            ShareJsonParser.ShareUserCard uc = new ShareJsonParser.ShareUserCard();
                            uc.sid = contact.getServerId();
                            uc.name = name;
                            // Slashes are removed from the department path before it goes into the
                            // card.
                            uc.departmentName = department.replaceAll("/", "");
                            uc.position = post;
                            uc.thumbLabel = contact.thumbLabel;
                            cardJson = new Gson().toJson(uc);
                            if (chatType == ChatTargetType.USER) {
                                sendContent(IMContentType.CT_USER_CARD);
                            } else {
                                sendGroupContent(IMContentType.CT_USER_CARD);
                            }
                        } catch (NumberFormatException e) {
                            showToast(R.string.user_decode_error);
                        }
                    } else {
                        AppLogger.log(TAG, "choose user fail!");
                    }
                    // The selection cache is cleared whether or not a card was sent, so an old
                    // selection is not reused.
                    MoaApplication.getInstance().getContactCache().clearSelected();
                    break;
                default:
                    break;
            }
        }
    }
}
