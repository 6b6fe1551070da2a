package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.AppImageManager;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.dao.GroupMessageDao;
import com.garsadex.pocket.IM.dao.UserMessageDao;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.request.GroupChatRequest;
import com.garsadex.pocket.IM.request.UserChatRequest;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.ListCallbacks;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.login.activity.LayoutListeners;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserData;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.ui.common.AlertDialogs;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.uin.common.FloatingPopup;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面（收发消息、表情、图片、位置和名片消息）
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements
        AbsListView.OnScrollListener,
        AllExpressionFragment.ExpressionListener,
        AttachmentFragment.AttachmentListener,
        VoiceRecordFragment.VoiceRecordListener,
        ListCallbacks.ItemListener,
        LayoutListeners.OnLayoutListener {

    public static final String TAG = ImChatActivity.class.getSimpleName();

    private ImChatReceiver receiver;

    /**
     * 联系人
     */
    private Contact contact;

    /**
     * 群组
     */
    private Group group;

    /**
     * 聊天目标类型：用户或群组
     */
    public enum ChatTargetType {
        USER, GROUP;
    }

    private KeyboardListenLinearLayout keyboardLayout;
    private boolean isDiscussJoined;
    /**
     * 目标类型
     */
    private ChatTargetType chatType;

    public enum ChatMode {
        Edit,
        Chat,
        Voice,
        ChatMenuPop,
        NotInDiscuss
    }

    private List<IMBaseChatMessage> messages;

    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    private ChatContentAdapter<?> contentAdapter;

    private ChatEditText inputEditText;

    private String draftText;

    private String cardJson;
    private boolean historyLoading;
    private boolean historyEnd;

    private HandlerThread handlerThread;
    private Handler handler;

    private Handler uiHandler = new ChatMessageHandler();
    private int firstVisible;
    private ListView listView;

    /**
     * 聊天发送编辑模式
     */
    private ChatMode chatMode = ChatMode.Chat;

    private boolean isScrollIdle = false;

    int pageSize = 2;

    /**
     * Back closes things one layer at a time. The draft is saved first in every case, then an open
     * panel is closed, then edit mode is left, and only then is the screen closed.
     */
    @Override
    public void onBackPressed() {
        saveDraft();
        ActivityUtils.hideSoftInput(this);
        if (panelType != PanelType.NONE) {
            switchPanel(PanelType.NONE);
            return;
        }
        if (chatMode == ChatMode.Edit) {
            // A job-related discussion the user has not joined goes back to NotInDiscuss instead
            // of Chat, so the input stays blocked.
            if (chatType == ChatTargetType.GROUP && group.type == GroupType.JOB_RELATED) {
                if (!isDiscussJoined) {
                    setChatMode(ChatMode.NotInDiscuss);
                    return;
                }
            }
            setChatMode(ChatMode.Chat);
            return;
        }
        // When opened from the pop window, the main tab screen is started first so that going back
        // lands on it rather than leaving the app.
        if (getIntent().getBooleanExtra("is_from_pop_window", false)) {
            startActivity(new Intent(ImChatActivity.this, MoaFragmentTabActivity.class));
            goBack();
        } else {
            goBack();
        }
    }

    private enum PanelType {
        EXPRESSION, ATTACHMENT, VOICERECORD, NONE;
    }

    private PanelType panelType = PanelType.NONE;

    /**
     * Any touch outside edit mode closes the panel and the keyboard and goes back to Chat mode. It
     * returns false so the list still gets the event and can scroll.
     */
    private class ChatTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (chatMode != ChatMode.Edit) {
                switchPanel(PanelType.NONE);
                chatMode = ChatMode.Chat;
                ActivityUtils.hideSoftInput(ImChatActivity.this);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideNotifyPanel();
            }
            return false;
        }
    }

    /**
     * 保存草稿
     */
    public void saveDraft() {
        // With no contact or group there is no target to key a draft on.
        if (contact == null && group == null) {
            return;
        }
        Draft draft = new Draft();
        fillDraft(draft);
        // Text made only of spaces and line breaks counts as empty and goes down the empty-draft
        // branch. Tabs and other whitespace are not stripped.
        if (inputEditText.getText().toString().replaceAll(" ", "").replaceAll("\n", "").length() > 0) {
            draft.content = inputEditText.getText().toString();
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putParcelable("draft", draft);
            msg.setData(data);
            msg.what = 10;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putParcelable("draft", draft);
            msg.setData(data);
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sets the draft key from the chat target. A contact wins over a group. A group type with no
     * case below, or a null type, leaves draftType unset.
     */
    public void fillDraft(Draft draft) {
        if (contact != null) {
            draft.serverId = String.valueOf(contact.serverId);
            draft.draftType = Draft.DraftType.Chat_Contact;
        } else {
            if (group != null) {
                draft.serverId = String.valueOf(group.getServerId());
                if (group.type != null) {
                    switch (group.type) {
                        case IM_GROUP:
                            draft.draftType = Draft.DraftType.Chat_IM_Group;
                            break;
                        case JOB_RELATED:
                            draft.draftType = Draft.DraftType.Chat_Work_Discuss;
                            break;
                        case AUTHENTICATION:
                            draft.draftType = Draft.DraftType.Chat_Public_Team;
                            break;
                        case CUSTOMER:
                            draft.draftType = Draft.DraftType.Chat_Private_Team;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }


    /**
     * The 300 ms delay gives the list time to lay out newly added rows before it scrolls. Without
     * it, the scroll can stop short of the last row.
     */
    private void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                // Smooth scrolling is used only above Honeycomb. Older systems jump straight to
                // the position.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                } else {
                    listView.setSelection(contentAdapter.getCount());
                }
            }
        }, 300);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // The looper is stopped so no more draft or history messages run against this screen after
        // it is destroyed.
        super.onDestroy();
        recycleBitmaps();
        if (contentAdapter != null) {
            contentAdapter.clear();
            contentAdapter.release();
        }
        unregisterImReceiver();
        if (handlerThread != null && !handlerThread.isInterrupted()) {
            try {
                // quitSafely lets messages already due, such as a pending draft save, finish
                // before the thread stops. Calling it where the method does not exist throws
                // NoSuchMethodError, and the code then falls back to quit.
                handlerThread.quitSafely();
            } catch (NoSuchMethodError e) {
                // 低版本系统没有 quitSafely
                if (handlerThread.getLooper() != null) {
                    handlerThread.getLooper().quit();
                }
                handlerThread.interrupt();
            }
        }
        AppImageManager imageManager = MoaApplication.getInstance().getImageManager();
        if (imageManager != null) {
            ImageWorker imageWorker = imageManager.getImageWorker();
            if (imageWorker != null) {
                imageWorker.release();
            }
        }
    }

    public void registerImReceiver() {
        receiver = new ImChatReceiver();
        IntentFilter filter = new IntentFilter(BroadcastActions.IM_MESSAGE_ACTION);
        filter.addAction(BroadcastActions.IM_STATUS_ACTION);
        filter.addAction(BroadcastActions.IM_SYNC_ACTION);
        registerReceiver(receiver, filter);
    }

    /**
     * The exception is swallowed because unregistering a receiver that was never registered
     * throws.
     */
    public void unregisterImReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each bitmap is recycled only once, and the field is then nulled so a second call does
     * nothing.
     */
    public void recycleBitmaps() {
        if (leftBitmap != null) {
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            leftBitmap = null;
        }
        if (rightBitmap != null) {
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            rightBitmap = null;
        }
    }

    /**
     * 选择结果之后的响应
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. The preview bitmaps are released before any
        // result is handled.
        if (resultCode == RESULT_OK) {
            recycleBitmaps();
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    // An empty location string shows an error instead of sending.
                    draftText = data.getStringExtra("loc");
                    if (!TextUtils.isEmpty(draftText)) {
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(this, com.garsadex.procuratorate.R.string.location_error, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 3: // 处理相机拍摄的事件回调
                    if (handleCameraPicture()) {
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;
                case 4:
                    if (handleGalleryResult(data)) {
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;
                case 16:
                    // Only the first selected contact becomes a card. Department, post and name
                    // are cut to 5 characters plus "...", and a null value becomes empty, so the
                    // card JSON stays short.
                    ChooserData mChooserData = MoaApplication.getInstance().getChooserData();
                    if (CollectionUtils.isNotEmpty(mChooserData.getSelectedContacts())) {
                        Contact contact = (Contact) mChooserData.getSelectedContacts().get(0);
                        String depart = contact.getDepartment();
                        if (depart == null) {
                            depart = "";
                        }
                        if (depart.length() > 5) {
                            depart = depart.substring(0, 5) + "...";
                        }
                        String pos = contact.getPost();
                        if (pos == null) {
                            pos = "";
                        }
                        if (pos.length() > 5) {
                            pos = pos.subSequence(0, 5) + "...";
                        }
                        String name = contact.getName();
                        if (name == null) {
                            name = "";
                        }
                        if (name.length() > 5) {
                            name = name.substring(0, 5) + "...";
                        }
                        try {
                            ShareJsonParser.ShareUserCard userCard = new ShareJsonParser.ShareUserCard();
                            userCard.sid = contact.getServerId();
                            userCard.name = name;
                            userCard.departmentName = depart;
                            userCard.position = pos;
                            userCard.thumbLabel = contact.thumbLabel;
                            cardJson = new Gson().toJson(userCard);
                            if (chatType == ChatTargetType.USER) {
                                sendContent(IMContentType.CT_USER_CARD);
                            } else {
                                sendGroupContent(IMContentType.CT_USER_CARD);
                            }
                        } catch (NumberFormatException nfe) {
                            showErrorToast(com.garsadex.procuratorate.R.string.user_decode_error);
                        }
                    } else {
                        AppLogger.log(TAG, "choose user fail!");
                    }
                    // The shared chooser is put back to multi-choice and reset whether or not a
                    // contact was chosen, so the next chooser starts clean.
                    mChooserData.setChooseMode(ChooserParams.ChooseMode.MUTI_CHOICE);
                    mChooserData.reset();
                    break;
                case 10023:
                    // Each selected photo is decoded on its own background task and sent on the UI
                    // thread. The order the photos are sent follows which decode finishes first,
                    // not their order in the list.
                    ArrayList<String> paths = data.getStringArrayListExtra("extra_output_photo_path_selected");
                    for (int i = 0; i < paths.size(); i++) {
                        final String path = paths.get(i);
                        new BackgroundTask() {
                            @Override
                            public void doTask() {
                                final Bitmap[] bitmaps = new Bitmap[2];
                                if (decodeScaledPicture(path, bitmaps)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (contact != null) {
                                                sendPicture(bitmaps[0], bitmaps[1]);
                                            } else if (group != null) {
                                                sendGroupPicture(bitmaps[0], bitmaps[1]);
                                            }
                                        }
                                    });
                                }
                            }
                        }.start();

                    }
                    break;
                default:
                    Log.e(TAG, "invalid request code!");
                    break;
            }
        }
    }

    /**
     * 取出图片并且缩放
     */
    public boolean handleCameraPicture() {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(picturePath)) {
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = null;
                if (data != null) {
                    leftBitmap = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + picturePath + "  before length:" + new File(picturePath).length() / 1024 + " after length:" + data.length / 1024);
                    rightBitmap = BitmapUtils.scaleImSmallBitmap(leftBitmap, 0);
                    flag = true;
                }
            }
            return flag;
        } catch (OutOfMemoryError e) {
            pageSize++;
            System.gc();
            showErrorToast(com.garsadex.procuratorate.R.string.dataloaderror);
            e.printStackTrace();
            return flag;
        }
    }

    /**
     * Fills the caller's array: index 1 gets the decoded picture and index 0 gets its small scaled
     * copy. The array must have at least 2 slots. On OutOfMemoryError, pageSize is raised, garbage
     * collection is asked for, and false is returned.
     */
    public boolean decodeScaledPicture(String path, Bitmap[] bitmaps) {
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (bitmaps.length < 2) {
                    throw new IllegalArgumentException("the bitmaps length must be 2");
                }
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = null;
                if (data != null) {
                    bitmaps[1] = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + path + "  before length:" + new File(path).length() / 1024 + " after length:" + data.length / 1024);
                    bitmaps[0] = BitmapUtils.scaleImSmallBitmap(bitmaps[1], 0);
                    flag = true;
                }
            }
            return flag;
        } catch (OutOfMemoryError e) {
            pageSize++;
            System.gc();
            showErrorToast(com.garsadex.procuratorate.R.string.dataloaderror);
            e.printStackTrace();
            return flag;
        }
    }

    public boolean handleGalleryResult(Intent galleryData) {
        boolean flag = false;
        try {
            picturePath = BitmapUtils.getGalleryBitmap(this, galleryData);
            if (!TextUtils.isEmpty(picturePath)) {
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = null;
                if (data != null) {
                    leftBitmap = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + picturePath + "  before length:" + new File(picturePath).length() / 1024 + " after length:" + data.length / 1024);
                    rightBitmap = BitmapUtils.scaleImSmallBitmap(leftBitmap, 0);
                    flag = true;
                }
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, the camera path is tried with the same picturePath, but its
            // result is not returned. The method still returns false.
            handleCameraPicture();
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The notify panel is hidden only while the list is not idle.
        if (!isScrollIdle) {
            hideNotifyPanel();
        }
    }

    @Override
    public void onFirstVisibleChanged(int firstVisibleItemPosition) {
        // Only an actual change of the first visible row is sent on to the UI handler.
        if (this.firstVisible != firstVisibleItemPosition) {
            uiHandler.sendEmptyMessage(firstVisibleItemPosition);
            this.firstVisible = firstVisibleItemPosition;
        }
    }

    /**
     * Offers resend or delete for a failed message. On resend, the status changes to SENDING and
     * the list refreshes before the request goes out. The first content's type decides whether the
     * message goes through the picture path or the text path.
     */
    @Override
    public void onFailedMessageClick(final Object item) {
        String[] strs = {getString(com.garsadex.procuratorate.R.string.resend),
                getString(com.garsadex.procuratorate.R.string.delete)};
        AlertDialogs.showSelectDialog(this, getString(com.garsadex.procuratorate.R.string.operation), strs,
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int which, String btn) {
                        switch (which) {
                            case 0://重新发送
                                if (item instanceof IMUserChatMessage) {
                                    IMUserChatMessage msg = (IMUserChatMessage) item;
                                    msg.sendStatus = SendStatus.SENDING;
                                    contentAdapter.notifyDataSetChanged();
                                    UserChatRequest userChatReq = new UserChatRequest();
                                    userChatReq.message = msg;
                                    if (msg.contents.get(0).contentType == IMContentType.PICTURE) {
                                        new ChatMessageSender().sendUserPicture(userChatReq, false, new picSendHandle());
                                    } else {
                                        new ChatMessageSender().sendUserMessage(userChatReq, new SendResultCallback(0));
                                    }
                                } else {
                                    // Anything that is not a user message is treated as a group
                                    // message.
                                    IMGroupChatMessage gMsg = (IMGroupChatMessage) item;
                                    GroupChatRequest groupChatReq = new GroupChatRequest();
                                    gMsg.sendStatus = SendStatus.SENDING;
                                    IMChatContent content = gMsg.contents.get(0);
                                    contentAdapter.notifyDataSetChanged();
                                    groupChatReq.message = gMsg;
                                    if (content.contentType == IMContentType.PICTURE) {
                                        new ChatMessageSender().sendGroupPicture(groupChatReq, false, new picSendHandle());
                                    } else {
                                        new ChatMessageSender().sendGroupMessage(groupChatReq, false, new SendResultCallback(1));
                                    }
                                }
                                break;
                            case 1://删除信息
                                deleteMessage(item);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * The row is removed from the screen before the database delete. If the delete fails, the row
     * is gone until the next load.
     */
    public void deleteMessage(Object item) {
        messages.remove(item);
        contentAdapter.notifyDataSetChanged();
        try {
            if (item instanceof IMUserChatMessage) {
                IMUserChatMessage chatMsg = (IMUserChatMessage) item;
                UserMessageDao.INSTANCE.deleteById(chatMsg.getId());
            } else if (item instanceof IMGroupChatMessage) {
                IMGroupChatMessage cmsg = (IMGroupChatMessage) item;
                GroupMessageDao.INSTANCE.deleteById(cmsg.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击周围空隙消除dialog
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            if (alertDialog != null) {
                getWindowManager().removeView(alertDialog.getView());
                alertDialog = null;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return super.dispatchTouchEvent(ev);
    }

    int[] screenLocation = new int[4];

    private FloatingPopup alertDialog;

    /**
     * Loads history only when scrolling has stopped and the first row is visible. The DAO offset
     * counts only real messages of the current kind, not time bars, so inserted bars do not shift
     * the paging. Pages are 20 rows.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        if (newState == SCROLL_STATE_IDLE) {
            // Makes sure the offset count below runs on a list even before any message has been
            // loaded.
            if (messages == null) {
                messages = new ArrayList<IMBaseChatMessage>();
            }
            if (listView.getFirstVisiblePosition() == 0) {
                //历史消息要重新滚回原来的地方
                if (group != null) {
                    // For a group whose local history is marked as ended, the load goes to the
                    // worker handler instead. historyLoading stops a second request from being
                    // queued while one is pending.
                    if (chatType == ChatTargetType.GROUP && historyEnd) {
                        if (!historyLoading) {
                            historyLoading = true;
                            handler.sendEmptyMessage(7);
                        }
                    } else {
                        try {
                            int existCount = 0;
                            for (IMBaseChatMessage chat : messages) {
                                if (chat instanceof IMGroupChatMessage) {
                                    existCount++;
                                }
                            }
                            List<IMGroupChatMessage> groupChatMessages = new GroupMessageDao().queryHistory(group.serverId, existCount, 20L);
                            if (CollectionUtils.isNotEmpty(groupChatMessages)) {
                                prependGroupMessages(groupChatMessages);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (contact != null) {
                        try {
                            int existCount = 0;
                            for (IMBaseChatMessage chat : messages) {
                                if (chat instanceof IMUserChatMessage) {
                                    existCount++;
                                }
                            }
                            List<IMUserChatMessage> userChatMessages = new UserMessageDao().queryHistory(contact.getServerId(), existCount, 20L);
                            if (CollectionUtils.isNotEmpty(userChatMessages)) {
                                prependUserMessages(userChatMessages);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void prependGroupMessages(List<IMGroupChatMessage> groupChatMessages) {
        List<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        for (IMGroupChatMessage groupChat : groupChatMessages) {
            chatMessages.add(groupChat);
        }
        prependMessages(chatMessages);
    }

    public void prependUserMessages(List<IMUserChatMessage> userChatMessages) {
        List<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        for (IMUserChatMessage userChat : userChatMessages) {
            chatMessages.add(userChat);
        }
        prependMessages(chatMessages);
    }

    /**
     * Turns a page of older messages into display rows and inserts them at the top of the list.
     * The first message of the page always gets a time bar above it. After that, a new bar is
     * added only when a message is at least as new as the one before it and more than 300000 ms
     * (five minutes) after the last bar. For example, with a bar at 10:00:00, a message at
     * 10:04:59 joins that bar and a message at 10:05:01 starts a new one. An empty or null list
     * adds nothing, but the adapter is still refreshed.
     */
    public void prependMessages(List<IMBaseChatMessage> chatMessages) {
        List<IMBaseChatMessage> tempArray = new ArrayList<IMBaseChatMessage>();
        if (CollectionUtils.isNotEmpty(chatMessages)) {
            // This seed is always replaced by the first message's time before it is compared, so
            // it only matters if that first step changes.
            long lastBarValue = getLastTimeBlockTime();
            for (int i = 0; i < chatMessages.size(); i++) {
                if (i == 0) {
                    IMBaseChatMessage firstChat = chatMessages.get(i);
                    ImTimeBlockMessage block = new ImTimeBlockMessage();
                    block.blockTime = firstChat.getCreatedTime();
                    lastBarValue = firstChat.getCreatedTime();
                    tempArray.add(block);
                    tempArray.add(firstChat);
                } else {
                    IMBaseChatMessage currentChat = chatMessages.get(i);
                    IMBaseChatMessage previousChat = chatMessages.get(i - 1);
                    // A message older than the one before it never opens a new bar and does not
                    // move lastBarValue. It is simply placed under the current bar.
                    if (currentChat.getCreatedTime() < previousChat.getCreatedTime()) {
                        tempArray.add(currentChat);
                    } else {
                        // 与上一个时间条相隔超过5分钟时插入新的时间条
                        if (currentChat.getCreatedTime() - lastBarValue > 300000L) {
                            ImTimeBlockMessage block = new ImTimeBlockMessage();
                            block.blockTime = currentChat.getCreatedTime();
                            tempArray.add(block);
                            lastBarValue = currentChat.getCreatedTime();
                        }
                        tempArray.add(currentChat);
                    }
                }
            }
        }
        // Inserting at index 0 keeps the rows already shown after the new page.
        messages.addAll(0, tempArray);
        contentAdapter.notifyDataSetChanged();
        // Jumping to the count of inserted rows keeps the row the user was reading at the top,
        // instead of jumping to the oldest history.
        if (tempArray.size() > 0) {
            listView.setSelection(tempArray.size());
        }
    }

    /**
     * Scans from the end for the newest time bar. It returns 0 when the list has no bar yet.
     */
    public long getLastTimeBlockTime() {
        ImTimeBlockMessage block = null;
        for (int j = messages.size() - 1; j >= 0; j--) {
            IMBaseChatMessage mes_ = messages.get(j);
            if (mes_ instanceof ImTimeBlockMessage) {
                block = (ImTimeBlockMessage) mes_;
                Log.i(TAG, "near time block:" + block.blockTime);
                break;
            }
        }
        return block == null ? 0 : block.getCreatedTime();
    }
}
