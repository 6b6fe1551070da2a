package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.transform.MailTransformer;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.request.GroupMessageSendRequest;
import com.garsadex.pocket.IM.request.UserMessageSendRequest;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.RequestEvent;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.listener.ActionListener;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenHolder;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.notify.service.NotifyMessageLookup;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.richtext.RichTextConverter;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sync.service.ChatSyncService;
import com.garsadex.pocket.ui.common.AlertDialogs;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements
        AbsListView.OnScrollListener, AllExpressionFragment.ExpressionSelectListener,
        AttachmentFragment.AttachmentListener,  VoiceRecordFragment.VoiceRecordListener,
        ActionListener, KeyboardListenHolder.KeyboardStateListener {

    /**
     * 聊天类型： 私聊还是群聊
     */
    public static enum ChatTargetType {
        USER, GROUP
    }

    public static enum ChatMode {
        Edit,
        Chat,
        Voice,
        ChatMenuPop,
        NotInDiscuss
    }

    private static enum PanelType {
        EXPRESSION, ATTACHMENT, VOICERECORD, NONE
    }

    private ChatContentAdapter<?> contentAdapter;
    /**
     * 聊天的对象
     */
    private Contact contact;
    private Group group; // 聊天的对象
    private List<IMBaseChatMessage> messages;
    /**聊天的类型*/
    private ChatTargetType chatType;
    private ChatMode chatMode = ChatMode.Chat;

    private PictureUploader pictureUploader;
    private KeyboardListenLinearLayout keyboardLayout;

    private LinearLayout bottomLayout;
    private LinearLayout editBarLayout;
    private ImageView titleRightButton;
    private ChatEditText inputEditText;
    private RelativeLayout headerLayout;
    private LinearLayout bottomBar;
    private TextView discussDetailsText;
    private TextView discussDetailsTextLine2;
    private ImageView arrowImage;
    private boolean hasRelatedInfo = false;

    int[] location = new int[4];

    private Handler uiHandler = new ChatMessageHandler();

    private Handler handler;

    /**
     * 图片
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private boolean isScrollIdle = false;

    public static final String TAG = ImChatActivity.class.getSimpleName();

    private ActivityRouter.Discuss.DiscussKind discussKind;

    /**
     * Parses the related-info JSON and decides the discussion kind from its keys: a "notify" key
     * wins over the workflow keys, and all three of "processId", "taskInstId" and "taskOrigin"
     * must be present for a workflow. Blank, malformed or unmatched JSON only logs and leaves
     * discussKind unchanged, but the header click listener is still installed.
     */
    public void loadRelatedInfo(final String json, final boolean expand) {
        if (isBlank(json)) {
            AppLogger.log(TAG, "load title detail the json is empty;");
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                if(jo.has("notify")){
                    loadNotifyInfo(jo,expand);
                    discussKind = ActivityRouter.Discuss.DiscussKind.NOTIFICATION;
                }else if(jo.has("processId") && jo.has("taskInstId") && jo.has("taskOrigin") ){
                    loadWorkflowInfo(jo,expand);
                    discussKind = ActivityRouter.Discuss.DiscussKind.WORKFLOW;
                }else{
                    Log.e(TAG, "relatedinfo error:" + json);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // The header toggles the panel. While the panel is hidden and the info has already loaded
        // it just slides in; if loading never completed it reloads with expand=true, so each tap
        // retries the load until hasRelatedInfo becomes true.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomBar.getVisibility() ==View.INVISIBLE){
                    if(hasRelatedInfo){
                        showNotifyPanel();
                    }else{
                        loadRelatedInfo(json,true);
                    }
                }else{
                    hideNotifyPanel();
                }
            }
        });
    }

    /**
     * Slides the related-info panel up out of view and flips the arrow. It sets isScrollIdle to
     * true even when the panel is already hidden, and the group sync runs only when the panel was
     * not already INVISIBLE.
     */
    public void hideNotifyPanel() {
        isScrollIdle = true;
        if(bottomBar.getVisibility() != View.INVISIBLE){
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // syncChatRoom dereferences group, so the hide path assumes a group chat;
                        // in a private chat group is null and this background thread would fail.
                        syncChatRoom();
                    }
                }).start();
            } catch (OutOfMemoryError e) {
            }
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
            com.nineoldandroids.animation.ObjectAnimator chatAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(bottomBar,
                    "translationY", new float[]{0, -bottomBar.getHeight()});
            chatAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
                }

                // The bar is made INVISIBLE rather than GONE only after the animation ends. The
                // visibility checks in hideNotifyPanel, showNotifyPanel and the header listener
                // all compare against INVISIBLE.
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                    bottomBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
                }
            });
            chatAnimation.start();
        }
    }

    public void syncChatRoom() {
        new ChatSyncService().syncGroupInfo(group.getServerId());
    }

    /**
     * Mirror of hideNotifyPanel: the bar is made visible first so the slide-down from minus its
     * height to 0 can be seen. A bar that is already VISIBLE is left as it is.
     */
    public void showNotifyPanel(){
        isScrollIdle = false;
        if(bottomBar.getVisibility() != View.VISIBLE){
            bottomBar.setVisibility(View.VISIBLE);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(0);
            com.nineoldandroids.animation.ObjectAnimator chatAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(bottomBar,
                    "translationY", new float[]{-bottomBar.getHeight(), 0});
            chatAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator arg0) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator arg0) {
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator arg0) {
                }
            });
            chatAnimation.start();
        }
    }

    /**
     * Looks up the notification, then its creator contact, and fills the panel with "name: plain
     * text". hasRelatedInfo stays false until the whole chain succeeds on the UI thread. Any
     * failure at any step only logs, so the next header tap retries.
     */
    public void loadNotifyInfo(JSONObject jo,final boolean expand) throws JSONException {
        discussDetailsTextLine2.setVisibility(View.GONE);
        hasRelatedInfo = false;
        long notifyId = jo.getLong("notify");
        new NotifyMessageLookup().loadNotification(notifyId, new RequestEvent(){
            @Override
            public <T> void onEvent(RequestEvent.EventResult<T> result) {
                if(result.hasError){
                    Log.i(TAG,"load notify error:"+result.error);
                }else{
                    final Notification notification = (Notification) result.data;
                    if(notification == null){
                        Log.e(TAG,"notification is null");
                    }else{
                        String createdBy = notification.getCreatedBy();
                        if(isBlank(createdBy)){
                            AppLogger.log(TAG, "notification:" + notification.getNotifyId()+" create by is empty");
                        }else{
                            try{
                                // createdBy holds a numeric contact id; a non-numeric value ends
                                // up in the NumberFormatException branch below and shows nothing.
                                long contactId = Long.parseLong(createdBy);
                                Set<Long> contactIds = new HashSet<Long>();
                                contactIds.add(contactId);
                                ContactService.loadContacts(contactIds, new ResultCallback() {
                                    @Override
                                    public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                        if(!result.failed){
                                            List<Contact> contacts = (List<Contact>) result.dataList;
                                            if(contacts != null && contacts.size() > 0){
                                                Contact contact = contacts.get(0);
                                                // The contact callback may arrive off the UI thread,
                                                // so the views are touched through runOnUiThread.
                                                // The isFinishing check skips updates after the
                                                // activity starts closing.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isFinishing()) {
                                                            arrowImage.setVisibility(View.VISIBLE);
                                                            if(expand){
                                                                // A height of 0 means the bar has not been laid out
                                                                // yet, so an animation would have no distance. The
                                                                // bar is shown directly instead.
                                                                if(bottomBar.getHeight()==0){
                                                                    bottomBar.setVisibility(View.VISIBLE);
                                                                }else{
                                                                    showNotifyPanel();
                                                                }
                                                            }else{
                                                                // The 180 degree rotation marks the arrow as
                                                                // collapsed, matching the state set in
                                                                // hideNotifyPanel.
                                                                com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
                                                            }
                                                            if(notification!=null){
                                                                String content =  contact.getName()+": "+new RichTextConverter().toPlainText(notification.getContent());
                                                                discussDetailsText.setSingleLine(false);
                                                                discussDetailsText.setMaxLines(2);
                                                                discussDetailsText.setText(content);
                                                                showNotifyDetail(notification);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }catch(NumberFormatException e){
                                Log.i(TAG,"create by id:"+createdBy);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the bar click to the notification detail screen and marks the related info as loaded,
     * so later header taps only toggle the panel.
     */
    public void showNotifyDetail(final Notification notification){
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.Notify.openDetail(ImChatActivity.this, notification.getNotifyId(), ImChatActivity.class.getSimpleName(), false);
            }
        });
        hasRelatedInfo = true;
    }

    /**
     * Shows the "info" array as one or two lines. Only the first two entries are ever used, even
     * when the array is longer. An empty array leaves the texts and the arrow untouched, but the
     * detail click is still bound. A missing "info" key throws JSONException, which the caller
     * catches before any click is bound.
     */
    public void loadWorkflowInfo(final JSONObject jo,final boolean expand) throws  JSONException{
        hasRelatedInfo = false;
        JSONArray jsonArray = jo.getJSONArray("info");
        if (jsonArray.length() > 0) {
            // info只有一项时只显示discussDetailsText
            if (jsonArray.length() == 1) {
                String text = jsonArray.getString(0);

                if (text == null) {
                    text = "";
                }

                discussDetailsText.setSingleLine(false);
                discussDetailsText.setMaxLines(2);
                discussDetailsText.setText(new RichTextConverter().toPlainText(text));
                discussDetailsTextLine2.setVisibility(View.GONE);
                // info的length()==2时只要显示discussDetailsText、discussDetailsTextLine2
            } else if (jsonArray.length() == 2) {
                String text2 = jsonArray.getString(0);

                if (text2 == null) {
                    text2 = "";
                }

                String readableText = new RichTextConverter().toPlainText(text2);
                discussDetailsText.setText(readableText);
                String text3 = jsonArray.getString(1);
                // Unlike the other branches, the second entry gets no empty-string fallback here.
                String readableText2 = new RichTextConverter().toPlainText(text3);
                discussDetailsTextLine2.setText(readableText2);
                // info的length()>2时只要显示discussDetailsText、discussDetailsTextLine2
            } else {
                String text2 = jsonArray.getString(0);
                if (text2 == null) {
                    text2 = "";
                }
                discussDetailsText.setText(new RichTextConverter().toPlainText(text2));

                String text3 = jsonArray.getString(1);
                if (text3 == null) {
                    text3 = "";
                }
                discussDetailsTextLine2.setText(new RichTextConverter().toPlainText(text3));
            }

            arrowImage.setVisibility(View.VISIBLE);

            // Same rule as in loadNotifyInfo: a height of 0 means the bar is not laid out yet, so
            // it is shown without the slide animation.
            int height = bottomBar.getHeight();
            if(expand){
                if(height==0){
                    bottomBar.setVisibility(View.VISIBLE);
                }else{
                   showNotifyPanel();
                }
            }else{
                com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
            }
        }
        showWorkflowDetail(jo);
    }

    /**
     * All three ids are read before the listener is bound, so a missing key throws JSONException
     * and leaves hasRelatedInfo false.
     */
    public void showWorkflowDetail(final JSONObject jo) throws JSONException{
        final String processId = jo.getString("processId");
        final String taskOrigin = jo.getString("taskOrigin");
        final String taskInstId = jo.getString("taskInstId");
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.Workflow.openTask(ImChatActivity.this,processId,taskInstId,taskOrigin,true, "enter_from_assist");
            }
        });
        hasRelatedInfo = true;
    }

    /*
     * 图片发送的callback
     */
    private class picSendHandle implements MessageSendObserver {

        @Override
        public void onMessageSaved(IMBaseChatMessage msg) {
            Log.i(TAG,"message save id:"+msg.getId());
        }

        @Override
        public void OnMsgSendCallback(IMBaseChatMessage msg) {

        }

        /**
         * The send callback gets an argument of 0 for a private-chat message and 1 for a group
         * message. A message of any other type is not sent.
         */
        @Override
        public void onReadyToSend(IMBaseChatMessage msg) {
            if (msg instanceof IMUserChatMessage) {
                UserMessageSendRequest request = new UserMessageSendRequest();
                request.message = (IMUserChatMessage) msg;
                new ImMessageSender().sendUserMessage(request, new SendResultCallback(0));
            } else if (msg instanceof IMGroupChatMessage) {
                GroupMessageSendRequest sendMsgRequest = new GroupMessageSendRequest();
                sendMsgRequest.message = (IMGroupChatMessage) msg;

                new ImMessageSender().sendGroupMessage(sendMsgRequest, false, new SendResultCallback(1));
            }
        }

        @Override
        public void onPictureCompressed(final IMBaseChatMessage msg, File oUrl, String tUrl) {
            // The upload starts before the bitmaps are recycled. Message 2 tells the UI handler to
            // refresh. Both bitmaps are recycled after every compressed picture, so any later use
            // of them must check isRecycled.
            pictureUploader.upload(msg, oUrl, tUrl);

            uiHandler.sendEmptyMessage(2);
            if (rightBitmap != null && !rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (leftBitmap != null && !leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }

        }

        @Override
        public void onSendFailed(IMBaseChatMessage msg) {
            // Marks the message FAILURE and posts it to handler as message 2 with the key
            // "chatmessage", so the status change reaches the UI thread. handler must already be
            // set at this point.
            msg.sendStatus = SendStatus.FAILURE;
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatmessage", msg);
            message.setData(bundle);
            message.what = 2;
            handler.sendMessage(message);
        }

    }


    private class ChatTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any touch outside edit mode closes the open panel and the keyboard and returns to
            // chat mode.
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                ActivityUtils.hideKeyboard(ImChatActivity.this);
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                hideNotifyPanel();
            }

            // Returning false lets the list keep receiving the touch for scrolling and item
            // clicks.
            return false;
        }

    }

    private class ViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // 加入讨论
                case R.id.chat_join_in_discuss:
                    if(!NetChangeReciver.isNetworkAvailable()) {
                        showToast(R.string.network_is_not_currently_available);
                        return;
                    }
                    showLoadingDialog(R.string.workdiscuss_joining_in);
                    handler
                            .sendEmptyMessage(12);
                    break;
                case R.id.imgbtn_title_left:
                    ActivityUtils.hideKeyboard(ImChatActivity.this);

                    // Back from edit mode only leaves selection mode. Only from chat mode is the
                    // draft saved before leaving.
                    if (chatMode == ChatMode.Edit) {
                        setChatMode(ChatMode.Chat);
                        return;
                    } else {
                        saveDraft();
                        goBack();
                    }
                    break;
                case R.id.imgbtn_title_right:
                    // The right title button only clears its own click listener, so it responds to
                    // a single tap.
                    titleRightButton.setOnClickListener(null);
                    break;

                // 录音按钮
                case R.id.imgbtn_send_voice:
                    switchPanel(PanelType.VOICERECORD);
                    scrollToBottom();
                    break;
                // 文字发送消息
                case R.id.btn_send_content:
                    if (TextUtils.isEmpty(inputEditText.getText()
                            .toString())) {
                        Toast.makeText(ImChatActivity.this,
                                R.string.content_not_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A non-null contact means a private chat; every other case is sent as group
                    // content.
                    if (contact != null) {
                        sendContent(IMContentType.TXT);
                    } else {
                        sendGroupContent(IMContentType.TXT);
                    }
                    break;
                case R.id.imgbtn_send_menu:
                    switchPanel(PanelType.ATTACHMENT);
                    break;
                case R.id.imgbtn_send_express:
                    switchPanel(PanelType.EXPRESSION);
                    break;
                // 底部 "选择状态下"的处理
                case R.id.edit_bar_notepad:
                    // Forwarding to the notepad: voice and note messages are counted because the
                    // prompts say they cannot be added. The content type is read from the first
                    // content entry, so every selected message must have at least one content.
                    // msgList collects them but is not read afterwards.
                    final List<IMBaseChatMessage> selected = (List<IMBaseChatMessage>) contentAdapter.getSelectedMessages();
                    final List<IMBaseChatMessage> msgList = new ArrayList<IMBaseChatMessage>();
                    int voiceCount = 0;
                    int notepadCount = 0;
                    // 从选中的消息中，统计录音和记事本消息的条数
                    for (IMBaseChatMessage m : selected) {
                        if (((IMChatContent) m.getContents().get(0)).contentType == IMContentType.VOICE) {
                            voiceCount++;
                            msgList.add(m);
                        } else if (((IMChatContent) m.getContents().get(0)).contentType == IMContentType.NOTE) {
                            notepadCount++;
                            msgList.add(m);
                        }
                    }

                    final int voices = voiceCount;
                    final int notepads = notepadCount;
                    final View.OnClickListener forwardListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the user confirms, the whole selection is forwarded, voice and
                            // note messages included, whenever at least one other message is
                            // selected. If every selected message is voice or note, the selection
                            // is just cleared.
                            if (voices+notepads < selected.size()) {
                                forwardMessages(selected);
                            } else {
                                contentAdapter.clearSelection();
                                setEditBarVisible(false);
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    };

                    if (voiceCount > 0 && notepadCount <= 0) {// 有录音
                        String msg = getString(R.string.im_alert_voice_can_not_add_notepad);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else if (voiceCount > 0 && notepadCount > 0) {
                        String msg = getString(R.string.im_alert_notepad_voice_can_not_add);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else if (voiceCount <= 0 && notepadCount > 0) {
                        String msg = getString(R.string.im_alert_notepad_can_not_add);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else { // 没有录音
                        forwardMessages(selected);
                    }
                    break;
                case R.id.edit_bar_send_mail:
                    final List<IMBaseChatMessage> selectedList = (List<IMBaseChatMessage>) contentAdapter.getSelectedMessages();
                    final List<IMBaseChatMessage> voiceList = new ArrayList<IMBaseChatMessage>();
                    final List<IMBaseChatMessage> notepadList = new ArrayList<IMBaseChatMessage>();
                    int count = 0;
                    int notepFadCount = 0;
                    // 从选中的消息中，统计录音和记事本消息的条数
                    for (IMBaseChatMessage m : selectedList) {
                        if (m.getContentType() == IMContentType.VOICE) {
                            count++;
                            voiceList.add(m);
                        } else if (m.getContentType() == IMContentType.NOTE) {
                            notepFadCount++;
                            notepadList.add(m);
                        }
                        // 判断是不是图片消息，是的话就从本地加载原图保返回消息里
                        if (m.getContentType() == IMContentType.PICTURE) {
                            IMChatContent chatContent = (IMChatContent) m.getContents().get(0);
                            try {
                                ImJsonParser.ImPictureOrFile pic = new Gson()
                                        .fromJson(
                                                chatContent.text,
                                                ImJsonParser.ImPictureOrFile.class);
                                String picturePath = imageFetcher.getCacheFile(
                                        PictureInfo.Type.IMAGE,
                                        pic.getFileKey()).getAbsolutePath();
                                chatContent.originalPicturePath = picturePath;
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 判断当前选中的有没有录音
                    if (count <= 0 && notepFadCount <= 0) { // 没有，直接进行转发
                        if (group != null) {
                            MailTransformer.sendGroupMessages(ImChatActivity.this, selectedList);
                        } else if (contact != null) {
                            MailTransformer.sendUserMessages(ImChatActivity.this, selectedList);
                        }
                    } else {
                        final  int voiceCounts = count;
                        final  int notepFadCounts = notepFadCount;
                        final View.OnClickListener sendMailListerer = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Unlike the notepad path, here the voice and note messages are
                                // removed from selectedList before mailing. removeAll changes the
                                // list returned by the adapter.
                                if (voiceCounts + notepFadCounts < selectedList.size()) {// 有录音，但不是只有录音
                                    selectedList.removeAll(voiceList);
                                    selectedList.removeAll(notepadList);
                                    if (group != null) { // 群聊转发
                                        MailTransformer.sendGroupMessages(ImChatActivity.this, selectedList);
                                    } else if (contact != null) { // 私聊转发
                                        MailTransformer.sendUserMessages(ImChatActivity.this, selectedList);
                                    }
                                } else {
                                    contentAdapter.clearSelection();
                                    setEditBarVisible(false);
                                    contentAdapter.notifyDataSetChanged();
                                }
                            }
                        };

                        if (count > 0 && notepFadCount <= 0) {
                            String msg = getString(R.string.im_alert_voice_can_not_add_mail);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        } else if (count <= 0 && notepFadCount > 0) {
                            String msg = getString(R.string.notepad_mail_alert);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        } else if (count > 0 && notepFadCount > 0) {
                            String msg = getString(R.string.im_alert_notepad_voice_can_not_add_mail);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        }
                    }

                    break;
                // 删除消息
                case R.id.edit_bar_delete:
                    String msg = getString(R.string.delete_message_alert);
                    AlertDialogs.showChoiceDialog(ImChatActivity.this,msg,
                            getString(R.string.yes), getString(R.string.no),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Which list is deleted from depends on null checks: a missing
                                    // group means a private chat. If both group and contact were
                                    // set, nothing would be deleted, but edit mode would still be
                                    // left.
                                    if (group == null) {
                                        contentAdapter
                                                .deleteSelectedMessages(ChatContentAdapter.MessageCategory.Private_Message);
                                    } else if (contact == null) {
                                        contentAdapter
                                                .deleteSelectedMessages(ChatContentAdapter.MessageCategory.Group_Message);
                                    }
                                    setChatMode(ChatMode.Chat);
                                }
                            });
                    break;
                default:
                    break;
            }
        }

    }
}
