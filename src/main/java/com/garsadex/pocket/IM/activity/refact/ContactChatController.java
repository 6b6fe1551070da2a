/*
 * Runs a one-to-one chat screen with a single contact. It reads the contact from the launching
 * intent, loads the contact and its message history, keeps the typed draft saved, reports read
 * status, syncs newer messages, and sends text, voice, location, card and picture messages. Most
 * actions fill a QueryParams with a numeric type and pass it to the inherited executeQuery. The
 * queryData switch does the work for each type, and onQueryResult handles only type 1. The contact
 * field, the pendingMessage DID pair and the uploader callback are shared by the query cases and
 * the inner ContactSender. readIntentExtras must run first, because almost every other method
 * dereferences contact.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.groupchat.GroupSingleChatActivity;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.activity.refact.sender.UserMessageSender;
import com.garsadex.pocket.IM.dao.IMUserChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.handler.ImSyncHandler;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.IM.vo.OtherSideReadStatusVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.draft.dao.DraftDao;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.moapush.service.PushNotificationManager;
import com.garsadex.pocket.protobuf.PB_ImReportReadStatusReq;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.ui.widget.SingleSelectHelper;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ContactChatController extends CommonChatController<Contact> {
    private static final String TAG = "ContactChatController";
    /**
     * Shared DAO instance used for delete, range-delete and failed-insert calls; other cases
     * create their own IMUserMessageDaoImpl instead.
     */
    private IMUserChatMessageDao imDao = IMUserMessageDaoImpl.INSTANCE;
    private Contact contact;
    /**
     * Holds the DID pair for outgoing messages. It is set by resolvePendingMessage and read
     * through getLastMessage by prepareMessage, which swaps its toDid and fromDid onto each
     * request.
     */
    private IMBaseChatMessage pendingMessage;
    /**
     * Guards the backwards walk in markMessagesRead so two read updates don't flip otherSideIsRead
     * on the same list at once.
     */
    private ReentrantLock messageLock = new ReentrantLock();
    /**
     * Stored by setUploaderCallback and handed to UserMessageSender when a type 11 query sends a
     * request.
     */
    private MessageSendCallback uploaderCallback;

    @Override
    public Contact getEntity() {
        return getContact();
    }

    public ContactChatController(final MoaChatActivity activity, ImageWorker imageWorker) {
        super(activity, imageWorker);
        // Installs the inner sender so the inherited send paths use this contact's DID handling
        // and the type 11 and 12 queries.
        sender = new ContactSender();
    }

    @Override
    public void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Every extra has a default, so a bare intent leaves targetSid and orderBy at 0, shows the
        // title-right view, hides the save-data view and skips server loading.
        contact = intent.getParcelableExtra("entity");
        targetSid = intent.getLongExtra("targetSid", 0l);
        orderBy = intent.getLongExtra("orderby", 0l);
        titleRightVisible = intent.getBooleanExtra("title_right_visible", true);
        saveDataVisible = intent.getBooleanExtra("save_data_visible", false);
        loadServerData = intent.getBooleanExtra("load_server_data", false);
        // An invalid contact finishes the activity inside isContactValid, so no load query is
        // started. A valid one first gets its pending notifications handled and then a type 1
        // query to reload it from the database.
        if (isContactValid()) {
            PushNotificationManager.onTimeElapsed(contact.serverId);
            //加载聊天信息
            QueryParams params = new QueryParams();
            params.type = 1;
            params.contact = contact;
            executeQuery(params);
        }
    }

    @Override
    public void refreshUi() {
        // The visibility of the two title views follows a small table. If titleRightVisible is
        // false, both are hidden. If it is true and saveDataVisible is false, only titleRight is
        // shown. If both are true, only saveData is shown.
        viewHolder.subTitleView.setVisibility(View.GONE);
        viewHolder.titleTipView.setVisibility(View.GONE);
        if (titleRightVisible) {
            if (!saveDataVisible) {
                viewHolder.titleRightView.setVisibility(View.VISIBLE);
                viewHolder.saveDataView.setVisibility(View.GONE);
            } else {
                viewHolder.titleRightView.setVisibility(View.GONE);
                viewHolder.saveDataView.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.titleRightView.setVisibility(View.GONE);
            viewHolder.saveDataView.setVisibility(View.GONE);
        }
        viewHolder.titleIcon.setImageResource(ImConfig.getChatIconRes(contact.serverId));
        viewHolder.titleIcon.setVisibility(View.VISIBLE);
        viewHolder.titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin and personal contacts open the contact detail screen. One specific
                // serverId opens a fixed subscription detail. Other known server ids open the
                // subscription page by contact, and everything else opens the public-account
                // detail.
                if (contact.pidType == PidType.ADMIN ||
                        contact.pidType == PidType.PERSONAL) {
                    Intent intent = new Intent(activity, GroupSingleChatActivity.class);
                    intent.putExtra("contact", contact);
                    activity.startActivity(intent);
                } else if (contact.serverId == 1442328L) {
                    SubscribeIntentManager.openSubscribeDetailFrom(activity, 4L, 1);
                } else {
                    if (ImConfig.isKnownServerId(contact.serverId)) {
                        new SubscribeIntentManager().openSubscribeByContact(activity, contact.serverId);
                    } else {
                        new ChatNavigator().openPublicAccountDetail(activity, contact, contact.serverId);
                    }
                }
            }
        });
        setTitle(contact.name);
        // Public contacts hide the title action bar and the tip view. INVISIBLE keeps their layout
        // space, unlike the GONE used above.
        if (contact.pidType == PidType.PUBLIC) {
            viewHolder.titleActionBar.setViewVisibility(View.INVISIBLE);
            viewHolder.titleTipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has side effects, not just a check. For a null contact or a serverId of 0 or below, it shows
     * a data-error toast and finishes the activity before returning false. isLoadable inherits the
     * same behavior.
     */
    public boolean isContactValid() {
        boolean result = false;
        if (contact == null || contact.getServerId() <= 0) {
            Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public QueryResult queryData(QueryParams params) {
        QueryResult result = new QueryResult();
        result.type = params.type;
        Log.i("ContactChatController", "doLoadDataAsync:" + params.type);
        try {
            switch (params.type) {
                case 1:
                    if (params.contact != null && params.contact.getServerId() > 0) {
                        try {
                            // The guard checks params.contact, but the lookup uses the
                            // controller's contact field. readIntentExtras sets both to the same
                            // object.
                            result.contact = new ContactDaoImpl().getContact(contact.getServerId());
                        } catch (SQLException e) {
                            AppLogger.error("exception", e);
                        }
                    }
                    break;
                case 2:
                    try {
                        // Before reporting, deleteByUserId is called for this contact. The read
                        // report below is skipped while server data is being loaded or the top tip
                        // is showing.
                        imDao.deleteByUserId(contact.serverId);
                        if (!loadServerData && !activity.topTipVisible) {
                            //处理标为已读
                            List<IMBaseChatMessage> messages = activity.messages;
                            if (messages != null && messages.size() > 0) {
                                // Only the newest loaded message is checked. If it is an unread
                                // user message with a known sender, one read report is sent
                                // carrying its associateId, the sender's serverId and its
                                // msgServerId.
                                IMBaseChatMessage baseMessage = messages.get(messages.size() - 1);
                                if (baseMessage instanceof IMUserChatMessage) {
                                    IMUserChatMessage last = (IMUserChatMessage) baseMessage;
                                    if (!last.isRead) {
                                        long chatSid = last.associateId;
                                        if (last.from != null) {
                                            PB_ImReportReadStatusReq req = new PB_ImReportReadStatusReq();
                                            req.read_msg_id = chatSid;
                                            req.pid = last.from.serverId;
                                            req.read_mid = last.msgServerId;
                                            ImProtobufApi.reportReadStatusAsync(req, new NoopCallback());
                                        }
                                    }
                                }
                            }
                        }
                    } catch (SQLException e) {
                        AppLogger.error("exception", e);
                    }
                    break;
                case 3:
                    List<IMBaseChatMessage> messages = new ArrayList<>();
                    try {
                        long limit = params.limit;
                        // When jumping to a target message, the page grows to hold every message
                        // since it, with a floor of 20. For example, 35 newer messages give a
                        // limit of 35, and 7 give a limit of 20. The long targetSid is narrowed to
                        // int for the count.
                        if (targetSid > 0) {
                            int end = (int) targetSid;
                            long count = new IMUserMessageDaoImpl().countMessagesSince(contact.serverId, end);
                            if (count >= 20) {
                                limit = count;
                            } else {
                                limit = 20;
                            }
                        }
                        List<IMUserChatMessage> msgList = new IMUserMessageDaoImpl().queryMessagesBefore(
                                contact.serverId, params.fromTime, limit);
                        // The DID pair is resolved from this page before the page is filtered, so
                        // hidden messages can still supply a DID.
                        resolvePendingMessage(msgList);
                        for (IMUserChatMessage msg : msgList) {
                            if (msg != null) {
                                if (!isDisplayable(msg)) {
                                    AppLogger.info(TAG, "get error message:" + msg.toString());
                                    continue;
                                }
                                messages.add(msg);
                            }
                        }
                        result.messages = messages;
                        // The position echoes the requested fromTime, not a value taken from the
                        // loaded page.
                        result.position = params.fromTime;
                    } catch (Exception e) {
                        AppLogger.error("exception", e);

                    }
                    break;
                case 4:
                    List<IMBaseChatMessage> baseChatMessages = new ArrayList<>();
                    try {
                        // Fetches messages stored after params.lastId and drops those
                        // isDisplayable rejects. Unlike type 3, null entries are not skipped here.
                        List<IMUserChatMessage> msgs = new IMUserMessageDaoImpl().queryMessagesAfterId(
                                params.lastId, contact.serverId);
                        for (IMUserChatMessage msg : msgs) {
                            if (!isDisplayable(msg)) {
                                continue;
                            }
                            baseChatMessages.add(msg);
                        }
                        result.messages = baseChatMessages;
                    } catch (Exception e) {
                        AppLogger.info(TAG, Log.getStackTraceString(e));
                    }
                    break;
                case 5:
                    IMBaseChatMessage message = params.message;
                    if (message instanceof IMUserChatMessage) {
                        IMUserChatMessage msg = (IMUserChatMessage) message;
                        // The status is set to FAILURE before the insert, so the stored copy is
                        // marked failed. failedMessage is only reported back when the insert
                        // returns a positive id.
                        msg.sendStatus = SendStatus.FAILURE;
                        try {
                            long id = ((IMUserMessageDaoImpl) imDao).insertFailed(msg);
                            if (id > 0) {
                                result.failedMessage = msg;
                            }
                        } catch (SQLException e) {
                            AppLogger.error("exception", e);
                        }
                    }
                    break;
                case 6:
                    try {
                        if (params.draft != null) {
                            // Type 6 stores the draft built by onInputChanged. A result of 0 or
                            // below is only logged.
                            if (DraftDao.instance.save(params.draft) <= 0) {
                                Log.i(TAG, "insert draft fail!");
                            }
                        }
                    } catch (SQLException e) {
                        AppLogger.error("exception", e);

                    }
                    break;
                case 7:
                    if (params.draft != null) {
                        try {
                            // The draft is looked up by type and serverId first, so deleting when
                            // no draft exists is a silent no-op.
                            Draft local = DraftDao.instance.findDraft(params.draft.draftType,
                                    params.draft.serverId);
                            if (local != null) {
                                int count = DraftDao.instance.delete2(local);
                                if (count == 0) {
                                    Log.i(TAG, "delete draft fail!");
                                }
                            }
                        } catch (SQLException e) {
                            AppLogger.error("exception", e);
                        }
                    }
                    break;
                case 8:
                    // The draft is looked up by buildResult, which returns its result directly,
                    // bypassing the shared result built above.
                    return buildResult(params);
                case 9:
                    message = params.message;
                    final long lastSyncId;
                    // With no anchor message, the sync starts from column1 of the stored user-chat
                    // sync status, or from 0 when there is no status row. Otherwise it starts from
                    // the anchor's msgServerId.
                    if (message == null) {
                        long syncId = 0;
                        SyncTableService service = new SyncTableService();
                        SyncTableStatus status = service.getUserChatStatus();
                        if (status != null) {
                            syncId = status.column1;
                        }
                        lastSyncId = syncId;
                    } else {
                        lastSyncId = message.msgServerId;
                    }
                    // The pull runs on its own AsyncJob, so this case returns at once without any
                    // messages in the result.
                    new AsyncJob() {
                        @Override
                        public void run() {
                            ImSyncHandler handler = new ImSyncHandler();
                            handler.pullNewerMessages(lastSyncId);
                        }
                    }.execute(null);
                    break;
                case 10:
                    List<IMBaseChatMessage> localMsgs = new ArrayList<>();
                    // Re-reads each given message by local id and copies the stored sendStatus
                    // onto the in-memory object. Only messages whose status actually changed are
                    // returned, so an empty list means nothing moved.
                    for (IMBaseChatMessage msg : params.messages) {
                        IMBaseChatMessage query = loadMessageById(msg.getId());
                        if (query != null && msg.sendStatus != query.sendStatus) {
                            msg.sendStatus = query.sendStatus;
                            localMsgs.add(msg);
                        }
                    }
                    result.messages = localMsgs;
                    break;
                case 11:
                    if (params.request != null) {
                        // Uses whatever callback setUploaderCallback last stored. A null request
                        // is ignored.
                        new UserMessageSender().send(params.request, uploaderCallback);
                    }
                    break;
                case 12:
                    if (params.request != null) {
                        Log.i(TAG, "start send message");
                        new UserMessageSender().enqueueResend(params.request, params.listener);
                    } else {
                        AppLogger.info(TAG, "msg_send_error");
                    }
                    break;
                case 19:
                    IMBaseChatMessage chatMessage = params.message;
                    try {
                        long msgSid = chatMessage.msgServerId;
                        // deleteByUserRange is called with the message's server id and this
                        // contact. A read report goes out only when it affects at least one row. A
                        // message that is not an IMUserChatMessage fails the cast and is caught by
                        // the outer handler.
                        int count = imDao.deleteByUserRange(msgSid, contact.serverId);
                        if (count > 0) {
                            IMUserChatMessage last = (IMUserChatMessage) chatMessage;
                            long chatSid = last.associateId;
                            if (last.from != null) {
                                PB_ImReportReadStatusReq req = new PB_ImReportReadStatusReq();
                                req.read_msg_id = chatSid;
                                req.pid = last.from.serverId;
                                req.read_mid = last.msgServerId;
                                ImProtobufApi.reportReadStatusAsync(req, new NoopCallback());
                            }
                        }
                    } catch (SQLException e) {
                        AppLogger.info(TAG, Log.getStackTraceString(e));
                    }
                    break;
                case 21:
                    // Wraps the single read marker for this contact in a one-element list, because
                    // markOtherSideRead takes a batch.
                    if (params.contact != null && params.readMsgId > 0) {
                        IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
                        try {
                            ArrayList<OtherSideReadStatusVo> readlist = new ArrayList<OtherSideReadStatusVo>();
                            OtherSideReadStatusVo read = new OtherSideReadStatusVo();
                            read.chatSid = params.contact.serverId;
                            read.readMsgId = params.readMsgId;
                            readlist.add(read);
                            dao.markOtherSideRead(readlist);
                        } catch (SQLException e) {
                            AppLogger.info(TAG, Log.getStackTraceString(e));
                        }
                    }
                    break;
                case 22:
                    IMBaseChatMessage msg = params.message;
                    //如果是DID为null的联系人，需要收到一条对方发来的消息后，进行更新
                    if (params.contact != null && params.contact.did == 0 && msg != null) {
                        AppLogger.info(TAG, "更新联系人的DID");
                        if (msg instanceof IMUserChatMessage
                                && ((IMUserChatMessage) msg).to != null
                                && ((IMUserChatMessage) msg).to.serverId == AppSession.getCurrentServerId()
                                && msg.fromDid > 0) {
                            params.contact.did = msg.fromDid;
                            //补DID
                            ContactDaoImpl.INSTANCE.updateDid(params.contact);
                        }
                    }
                    break;
                case 23:
                    if (contact != null) {
                        ChatSaveDataToLocal dataToLocal = new ChatSaveDataToLocal(activity);
                        // The result fields are filled inside the callback. On error, the position
                        // stays at the requested one and a toast is shown only while the activity
                        // is alive. On success, null and non-displayable items are dropped and the
                        // position becomes the page total.
                        dataToLocal.saveChatToLocal(getContact().serverId, params.position, getContact(), new Callback() {
                            @Override
                            public <T> void deliver(CallbackInfo<T> info) {
                                if (info.error) {
                                    result.position = params.position;
                                    if (activity != null && !activity.isFinishing()) {
                                        ErrorMessages errorMessages = new ErrorMessages();
                                        errorMessages.showErrorToast(activity, info.errorCode);
                                    }
                                } else {
                                    ListPageVo<IMUserChatMessage> listPageVo = (ListPageVo<IMUserChatMessage>) info.data;
                                    List<IMUserChatMessage> msgList = listPageVo.items;
                                    List<IMBaseChatMessage> messages = new ArrayList<IMBaseChatMessage>();
                                    if (msgList != null) {
                                        for (IMUserChatMessage msg : msgList) {
                                            if (msg == null) {
                                                continue;
                                            }
                                            if (!isDisplayable(msg)) {
                                                AppLogger.info(TAG, "get error message:"
                                                        + msg.toString());
                                                continue;
                                            }
                                            messages.add(msg);
                                        }
                                    }
                                    result.messages = messages;
                                    result.position = listPageVo.total;
                                }
                            }
                        });
                    } else {
                        AppLogger.info("error", " mContact is null");
                    }
                    break;
            }
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
        return result;
    }

    /**
     * Applies only to public contacts. The first message from the contact with a nonzero fromDid
     * becomes pendingMessage itself.
     */
    private void resolvePendingMessage(List<IMUserChatMessage> messages) {
        if (messages == null) {
            AppLogger.info(TAG, "messages is null");
            return;
        }
        if (contact == null || contact.pidType != PidType.PUBLIC) {
            return;
        }
        Contact mine = contact;
        for (IMBaseChatMessage msg : messages) {
            if (mine.equals(msg.from) && msg.fromDid != 0) {
                //找回我的DID
                pendingMessage = msg;
                break;
            }
        }
        // Otherwise, if the newest entry (index 0) was sent to the contact with a nonzero toDid, a
        // stub is built with the DIDs stored swapped, so prepareMessage's second swap restores
        // them. For example, latest fromDid 5 and toDid 9 give a stub with toDid 5 and fromDid 9,
        // and the outgoing message gets fromDid 5 and toDid 9. The method returns here whether or
        // not a stub was made.
        if (pendingMessage == null && messages.size() > 0) {
            IMUserChatMessage latest = messages.get(0);
            if (latest != null && mine.equals(latest.to) && latest.toDid != 0) {
                pendingMessage = new IMUserChatMessage();
                pendingMessage.toDid = latest.fromDid;
                pendingMessage.fromDid = latest.toDid;
            }
            return;
        }
        // Reached only for an empty page with no earlier pair. The fallback stub uses the cached
        // session timestamp as toDid and the contact's did as fromDid, or 1 when the did is not
        // positive.
        if (pendingMessage == null) {
            pendingMessage = new IMUserChatMessage();
            pendingMessage.toDid = AppSession.getCacheTimestamp();
            pendingMessage.fromDid = getContact() != null && getContact().did > 0 ? getContact().did : 1l;
        }
    }

    @Override
    public void onQueryResult(QueryResult result) {
        switch (result.type) {
            case 1:
                if (result.contact != null) {
                    // A null database lookup keeps the contact from the intent, so the UI still
                    // refreshes.
                    contact = result.contact;
                }
                refreshUi();
                activity.refreshAttachmentHideState();
                // A contact last updated more than 24 hours ago (86,400,000 ms) is refreshed from
                // the server in the background.
                if (contact != null && (System.currentTimeMillis() - contact.updatedTime > 24 * 60 * 60 * 1000)) {
                    // 调接口修改联系人的资料
                    new AsyncTask<Long, Void, Contact>() {
                        @Override
                        protected Contact doInBackground(Long... params) {
                            return fetchContact(params);
                        }

                        protected Contact fetchContact(Long... params) {
                            Contact result = null;
                            try {
                                List<IdVersion> contacts = new ArrayList<>();
                                IdVersion idVer = new IdVersion();
                                idVer.serverId = params[0];
                                // The version is passed as a Long and narrowed through its string
                                // form. A value outside the int range throws, which the catch
                                // below turns into a null result.
                                idVer.version = Integer.parseInt("" + params[1]);
                                contacts.add(idVer);
                                // Sync results are ignored here. The fresh contact is read back
                                // with getContact, stamped with the current time so the 24-hour
                                // check resets, and saved.
                                ContactService.syncContacts(contacts, new Callback() {
                                    @Override
                                    public <T> void deliver(CallbackInfo<T> info) {
                                    }
                                });
                                result = ContactService.getContact(params[0]);
                                if (result != null) {
                                    result.updatedTime = System.currentTimeMillis();
                                    try {
                                        ContactDaoImpl.INSTANCE.updateExisting(result);
                                    } catch (SQLException e) {
                                        AppLogger.error("exception", e);
                                    }
                                }
                            } catch (Exception e) {
                                result = null;
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(Contact contact) {
                            applyContact(contact);
                        }

                        protected void applyContact(Contact contact) {
                            AppLogger.info(TAG, "同步联系人数据触发。同步结果:" + contact);
                            if (contact != null) {
                                // A null sync result leaves everything unchanged. Otherwise the
                                // new contact replaces the field, renames the title and is swapped
                                // into every loaded message sent by it, with equality taken from
                                // Contact.equals, before the adapter is redrawn.
                                ContactChatController.this.contact = contact;
                                setTitle(ContactChatController.this.contact.getName());
                                if (ContactChatController.this.activity instanceof MoaChatActivity) {
                                    MoaChatActivity chatActivity = (MoaChatActivity) ContactChatController.this.activity;
                                    List<IMBaseChatMessage> messages = chatActivity.getChatMessages();
                                    if (messages != null) {
                                        for (IMBaseChatMessage msg : messages) {
                                            if (msg != null && contact.equals(msg.from)) {
                                                msg.from = contact;
                                            }
                                        }
                                    }
                                    chatActivity.notifyAdapterChanged();
                                }
                            }
                        }
                    }.execute(new Long[]{contact.serverId, Long.parseLong("" + contact.version)});
                }
                break;

        }
    }

    @Override
    public Draft deleteDraft() {
        // Starts a type 8 query with this chat's draft key and returns null at once, so callers
        // never receive the draft from this method.
        Draft draft = new Draft();
        draft.draftType = 0;
        draft.serverId = String.valueOf(contact.serverId);
        QueryParams params = new QueryParams();
        params.type = 8;
        params.draft = draft;
        executeQuery(params);
        return null;
    }

    /**
     * 本聊天的草稿键(私聊草稿类型0，对方服务器id)
     */
    @Override
    public Draft getDraft() {
        Draft draft = new Draft();
        draft.draftType = 0;
        draft.serverId = String.valueOf(contact.serverId);
        return draft;
    }

    public Contact getContact() {
        return contact;
    }

    @Override
    public void reportStuckMessage(IMBaseChatMessage msg) {
        if (msg != null) {
            AppLogger.info("IM_sync", "单人聊天找到发送中数据前面一个数据，开始同步im消息：id-->" + msg.getId() + "  msgSid-->" + msg.msgServerId);
        } else {
            AppLogger.info("IM_sync", "单人聊天没有找到发送中数据前面有数据，直接同步所有消息");
        }
        QueryParams params = new QueryParams();
        params.type = 9;
        params.message = msg;
        executeQuery(params);
    }

    @Override
    public boolean isLoadable() {
        return isContactValid();
    }

    public boolean isReadyToSend() {
        // Both the application's current contact and this controller's contact must be set. Every
        // ContactSender method checks this before building a request.
        return MoaApplication.getInstance2().getCurrentContact() != null &&
                contact != null;
    }

    @Override
    public boolean shouldAddMessage(IMBaseChatMessage msg, List<IMBaseChatMessage> messages) {
        boolean update = false;
        // Rejects group messages and null. Any other message is assumed to be a user message.
        if (msg instanceof IMGroupChatMessage || msg == null) {
            return update;
        }
        IMUserChatMessage userChatMessage = (IMUserChatMessage) msg;
        if (!isDisplayable(msg)) {
            Log.i(TAG, "msg:" + msg + " is not valid.");
            return update;
        }
        Contact from = userChatMessage.getFrom();
        Contact to = userChatMessage.getTo();
        // The message belongs here if the contact is on either end. Duplicates, judged by
        // List.contains, return false without changing the list.
        if (contact.serverId == to.serverId ||
                contact.serverId == from.serverId) {
            Log.i(TAG, "handleImUpdate:" + msg);
            if (messages.contains(msg)) {
                return false;
            }
            // Read marks are applied before the new message is appended. They only take effect
            // when the sender is this contact, because markMessagesRead ignores other senders.
            markMessagesRead(userChatMessage.getFrom().serverId, userChatMessage.msgServerId, messages);
            messages.add(msg);
            Log.i(TAG, "update message read state");
            // 打开的聊天收到对方的消息：标为已读并报给服务器(case 19)
            if (from.serverId == contact.serverId) {
                sendSingleMessage(msg);
            }

            onMessagesAdded(Collections.<IMBaseChatMessage>singletonList(msg));
            update = true;
        }
        return update;
    }

    /**
     * Returns null when the row is missing or the query throws, which type 10 treats as nothing to
     * sync.
     */
    public IMBaseChatMessage loadMessageById(int id) {
        IMUserChatMessage message = null;
        try {
            IMUserMessageDaoImpl imDao = new IMUserMessageDaoImpl();
            message = imDao.queryById(id);
        } catch (SQLException e) {
            AppLogger.error("exception", e);
        }
        return message;
    }

    @Override
    public void showPhoneChooser() {
        if (contact != null) {
            Contact.ContactBlob contactBlob = contact.getContactBlob();
            // Without contact details, no dial dialog is shown at all.
            if (contactBlob == null) {
                return;
            }
            final List<PhoneType> phones = contactBlob.phoneTypeList;
            IntentUtils.PhoneCallListener listener = new IntentUtils.PhoneCallListener() {
                @Override
                public void onCall(String phoneNo) {
                    savePhoneCallMessage(phoneNo);
                }
            };
            // One stored number goes straight to the dial confirmation. Several numbers open a
            // picker first. None falls back to the contact's job number. Each path records the
            // call through savePhoneCallMessage.
            if (CollectionUtils.isNotEmpty(phones)) {
                if (phones.size() == 1) {
                    IntentUtils.confirmDialPhoneWithCallback(activity, phones.get(0).value, listener);
                } else {
                    List<String> numbers = new ArrayList<>();
                    for (PhoneType phone : phones) {
                        numbers.add(phone.value);
                    }
                    SingleSelectHelper helper = new SingleSelectHelper(activity, numbers);
                    helper.getWindow().getAttributes().dimAmount = 0.5f;
                    helper.setOnItemSelectListener(new SingleSelectHelper.OnItemSelectListener() {
                        @Override
                        public void onItemSelected(int position, String item) {
                            IntentUtils.confirmDialPhoneWithCallback(activity, item, listener);
                        }
                    });
                    helper.show();
                }
            } else {
                IntentUtils.confirmDialPhoneWithCallback(activity, contact.getJobNumber(), listener);
            }
        }
    }

    public void savePhoneCallMessage(String phoneNo) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                return savePhoneRecord(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onSaved(aVoid);
            }

            // Stores a call record as an already-sent message so it appears in the chat without
            // any upload.
            protected Void savePhoneRecord(Void... params) {
                Contact contact = ContactChatController.this.contact;
                if (contact != null) {
                    IMUserChatMessage msg = ImMessageBuilder.sendUserMessage(contact, phoneNo);
                    msg.sendStatus = SendStatus.SUCCESS;
                    //拨打电话
                    msg.setPhoneNumber(phoneNo);
                    try {
                        //计算形成一个msgOrderBy
                        List<IMUserChatMessage> historyList = new IMUserMessageDaoImpl().queryMessagesBefore(
                                contact.serverId, 0, 1);
                        long orderBy = CollectionUtils.isNotEmpty(historyList) ?
                                historyList.get(0).orderBy :
                                0;
                        msg.orderBy = orderBy;

                        long ret = IMUserMessageDaoImpl.INSTANCE.insertMessage(msg);
                        if (ret <= 0) {
                            Log.e(TAG, "IMUserChatMessage save error!");
                        } else {
                            Log.i(TAG, "save phone call succeed!");
                        }
                    } catch (SQLException e) {
                        AppLogger.error("exception", e);
                    }
                }
                return null;
            }

            // The broadcast is sent even when the insert failed or there was no contact.
            protected void onSaved(Void result) {
                Intent intent = new Intent(BroadcastActions.ALERT_HANDLE_IM_END);
                activity.sendBroadcast(intent);
            }
        }.execute();
    }

    @Override
    public IMBaseChatMessage getLastMessage() {
        return pendingMessage;
    }

    @Override
    public void onInputChanged(Editable sourceText, ArrayList<ImJsonParser.ImAtContactPos> atList) {
        Draft draft = new Draft();
        draft.serverId = String.valueOf(contact.serverId);
        draft.draftType = 0;
        QueryParams params = new QueryParams();
        // Text made up only of spaces and newlines counts as empty and deletes the draft through
        // type 7. For example, "  \n" deletes, and "hi " saves through type 6. Tabs are not
        // stripped.
        if (sourceText.toString().replace(" ", "").replace("\n", "").length() > 0) {
            draft.content = sourceText.toString();
            params.type = 6;
        } else {
            params.type = 7;
        }
        params.draft = draft;
        executeQuery(params);
    }

    @Override
    public void applyChatMode(@NonNull MoaChatActivity.ChatMode mode) {
        switch (mode) {
            case Chat:
                viewHolder.chatModeView.setVisibility(View.VISIBLE);
                viewHolder.editModeView.setVisibility(View.INVISIBLE);
                viewHolder.titleIcon.setVisibility(View.VISIBLE);
                break;
            case Edit:
                viewHolder.chatModeView.setVisibility(View.INVISIBLE);
                viewHolder.editModeView.setVisibility(View.VISIBLE);
                viewHolder.titleIcon.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void setCurrentChatUser() {
        // When contact is null, a blank key is still installed, replacing any earlier one.
        MoaApplication.ThrottleKey configValue = new MoaApplication.ThrottleKey();
        if (contact != null) {
            configValue.type = MoaApplication.ThrottleKey.ChatType.USER;
            configValue.id = contact.serverId;
        }
        AppSession.getInstance().appConfig = configValue;
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void setUploaderCallback(MessageSendCallback callback) {
        // Registers the callback with the image worker for this contact and keeps it for type 11
        // sends.
        imageWorker.setCurrentImStateCallback(contact, callback);
        this.uploaderCallback = callback;
    }

    @Override
    public void markMessagesRead(long sender, long msgId, List<IMBaseChatMessage> messages) {
        // Acts only when the read report comes from this contact and the list is non-empty.
        if (contact == null || contact.serverId != sender || messages == null || messages.size() == 0) {
            return;
        }
        messageLock.lock();
        try {
            // Walks from the newest message backwards and stops at the first null entry. Only the
            // current user's own messages with msgServerId at or below msgId are marked. For
            // example, with msgId 50, own messages 48 and 50 are marked and 52 is not.
            for (int i = messages.size() - 1; i >= 0; i--) {
                IMBaseChatMessage msg = messages.get(i);
                if (msg == null) {
                    break;
                }
                if (msg instanceof IMUserChatMessage) {
                    //如果是自己发的
                    IMUserChatMessage message = (IMUserChatMessage) msg;
                    if (message.from.serverId == MoaApplication.getInstance2().getCurrentUserId() &&
                            message.msgServerId <= msgId && !message.otherSideIsRead) {
                        message.otherSideIsRead = true;
                    }
                }
            }
        } finally {
            messageLock.unlock();
        }
    }

    /**
     * Builds each kind of request for this contact with the current pendingMessage and routes it
     * through prepareMessage, then through a type 11 or 12 query.
     */
    public class ContactSender extends SendCallback {

        @Override
        public void sendText(String content, ArrayList<ImJsonParser.ImAtContactPos> atContacts) {
            // Empty text is logged and dropped before the readiness check, so no error toast is
            // shown for it.
            if (TextUtils.isEmpty(content)) {
                AppLogger.info("ContactChatController", "发送的消息是空的");
                return;
            }
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostUserMsgReq msg = ImMessageBuilder.buildUserMessageFromMe(content, contact, IMContentType.TXT, pendingMessage);
            sendMessage(msg, true);
        }

        @Override
        public void sendVoice(File f, int duration) {
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostUserMsgReq msg = ImMessageBuilder.buildVoiceMessage(f, contact, duration, pendingMessage);
            sendMessage(msg, true);
        }

        @Override
        public void sendLocation(String content) {
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostUserMsgReq msg = ImMessageBuilder.buildUserMessageFromMe(content, contact, IMContentType.LOCATION, pendingMessage);
            sendMessage(msg, true);
        }

        @Override
        public void sendUserCard(String content) {
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostUserMsgReq msg = ImMessageBuilder.buildUserMessageFromMe(content, contact, IMContentType.CT_USER_CARD, pendingMessage);
            sendMessage(msg, true);
        }

        @Override
        public void sendPictures(BitmapUtils.CompResult first, BitmapUtils.CompResult followingMark, MessageSendListener listener) {
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // If building runs out of memory, a GC is requested and a toast is shown. The request
            // stays null and is still passed on.
            ImPostUserMsgReq msg = null;
            try {
                msg = ImMessageBuilder.buildPairPictureMessage(first, followingMark, contact,
                        pendingMessage);
            } catch (OutOfMemoryError error) {
                System.gc();
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            }
            sendPictureMessage(msg, listener);
        }

        @Override
        public void sendPicture(BitmapUtils.CompResult info, int type, MessageSendListener listener) {
            if (!isReadyToSend()) {
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostUserMsgReq msg = null;
            try {
                msg = ImMessageBuilder.buildPictureMessage(info, type, contact, pendingMessage);
            } catch (OutOfMemoryError error) {
                System.gc();
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            }
            if (msg != null) {
                AppLogger.info(TAG, "发送图片:" + (msg.msg));
            }
            sendPictureMessage(msg, listener);
        }

        @Override
        public void sendMessage(ImPostMsgReq request, boolean storeToDraft) {
            // DIDs are set before the draft is cleared and the type 11 send is queued, so a typed
            // draft does not outlive the sent message.
            prepareMessage(request);
            if (activity != null && activity.hasDraftText) {
                activity.hasDraftText = false;
                activity.clearDraft();
            }
            QueryParams params = new QueryParams();
            params.type = 11;
            params.request = request;
            executeQuery(params);
        }

        /**
         * Overwrites the request's DIDs with the swapped pendingMessage pair: the request's
         * fromDid becomes the pair's toDid and its toDid becomes the pair's fromDid. Both
         * exceptions and Errors are logged and swallowed, so a missing pair never blocks a send.
         */
        private void prepareMessage(ImPostMsgReq msg) {
            if (msg instanceof ImPostUserMsgReq) {
                try {
                    //重新找回DID
                    IMBaseChatMessage pending = getLastMessage();
                    if (pending != null) {
                        ((ImPostUserMsgReq) msg).msg.fromDid = pending.toDid;
                        ((ImPostUserMsgReq) msg).msg.toDid = pending.fromDid;
                    }
                } catch (Exception | Error e) {
                    AppLogger.error("exception", e);
                }
            }
        }

        @Override
        public void sendPictureMessage(ImPostMsgReq request, MessageSendListener listener) {
            // Pictures use type 12 with the caller's listener, which enqueues a resend-style
            // upload rather than the type 11 send path.
            prepareMessage(request);
            AppLogger.info(TAG, "sendPictureMessage:" + request);
            QueryParams params = new QueryParams();
            params.type = 12;
            params.listener = listener;
            params.request = request;
            executeQuery(params);
        }
    }
}
