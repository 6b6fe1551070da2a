/*
 * Sends chat messages and issues IM server requests. In sendChatMessage a group message is stored
 * locally before any network use, and it is marked failed when no network is available. Pictures
 * are hashed natively before upload info is requested. Roaming history, session lists, group
 * member status and unread-count updates also start here. Results come back through callback
 * objects that are given the request and the caller's Callback, such as SendRollbackCallback,
 * SendCallback, RoamUserCallback and GroupUserStatusCallback. Some work runs off the caller's
 * thread on an AsyncJob or a plain Thread.
 */
package com.garsadex.pocket.IM.handler;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.moa.MOA_JNI;
import com.garsadex.pocket.IM.activity.ChatContentAdapter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.UserMessageSender;
import com.garsadex.pocket.IM.callback.GroupUserStatusCallback;
import com.garsadex.pocket.IM.callback.RoamGroupCallback;
import com.garsadex.pocket.IM.callback.RoamUserCallback;
import com.garsadex.pocket.IM.callback.SessionListCallback;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageReadStatusDao;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.IM.vo.GroupMemberStatusVo;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.IM.vo.SessionListVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.file.net.FileProtobuf;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.ImDataCache;
import com.garsadex.pocket.protobuf.PB_ImGetGroupUserStatusReq;
import com.garsadex.pocket.protobuf.PB_ImGetSessionListReq;
import com.garsadex.pocket.protobuf.PB_ImGroupUserStatus;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgReq;
import com.garsadex.pocket.protobuf.PB_ImSession;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessCardVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天内容的发送机制
 */

public class ChatMessageSender {
    private static final String TAG = ChatMessageSender.class.getSimpleName();

    /**
     * Shared DAO singletons used by the send, resend and status methods; other methods in this
     * class construct their own DAO instances instead.
     */
    private GroupChatMessageDaoImpl groupDao = GroupChatMessageDaoImpl.instance;
    private IMUserMessageDaoImpl userDao = IMUserMessageDaoImpl.INSTANCE;

    /**
     * 发送群聊消息, 无网络时标记为发送失败
     *
     * @param request
     */
    public void sendChatMessage(final ImPostGroupMsgReq request, final Callback callback) {
        // A null request or callback returns silently, so the caller never receives a delivery in
        // that case.
        if (request == null || callback == null) {
            return;
        }
        // An orderBy of 0 is treated as unset and filled from getMaxOrderBy for the message's
        // groupServerId; if that query throws, orderBy stays 0 and the send still goes ahead.
        if (request.msg.orderBy == 0) {
            try {
                Long localOrder = new GroupChatMessageDaoImpl().getMaxOrderBy(request.msg.groupServerId);
                request.msg.orderBy = localOrder.longValue();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // 不管怎样 都把将要发送的消息保存起来
        groupDao.saveSendingMessage(request);
        // 没有网络的情况下就直接标记失败
        if (!NetChangeReciver.isNetworkAvailable()) {
            try {
                groupDao.markSendFailure(request.msg);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            CallbackUtils.noNetErrorCallback(callback);
        } else {
            // The rollback callback is given the request as its task and the caller's callback,
            // and sendGroupMessage reports the server result to it rather than to the caller
            // directly.
            GroupChatMessageDaoImpl.SendRollbackCallback rollback = groupDao.new SendRollbackCallback();
            rollback.task = request;
            rollback.callback = callback;
            try {
                ImProtobufApi.sendGroupMessage(request, rollback);
            } catch (IOException e) {
                // A write failure is delivered as an error to the rollback callback, not straight
                // to the caller, so it passes through the same callback object as a server result.
                CallbackUtils.errorCallback(rollback);
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike sendChatMessage, this neither saves the message nor checks the network, uses
     * SendCallback instead of the rollback variant, and lets IOException from sendGroupMessage
     * reach the caller.
     */
    public void sendChatMessageOnline(final ImPostGroupMsgReq request, final Callback callback) throws IOException {
        if (request == null || callback == null) {
            return;
        }
        GroupChatMessageDaoImpl.SendCallback rollback = groupDao.new SendCallback();
        rollback.task = request;
        rollback.callback = callback;
        ImProtobufApi.sendGroupMessage(request, rollback);
    }

    /**
     * 重新发送
     *
     * @param request
     * @param callback
     */
    public void resendChatMessage(final ImPostGroupMsgReq request, Callback callback) {
        // 没有网络的情况下就直接标记失败
        if (!NetChangeReciver.isNetworkAvailable()) {
            try {
                groupDao.markSendFailure(request.msg);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            CallbackUtils.noNetErrorCallback(callback);
        } else {
            // Resending has no null checks and does not save the message again; it uses the async
            // send, so no IOException is handled here.
            GroupChatMessageDaoImpl.SendRollbackCallback rollback = groupDao.new SendRollbackCallback();
            rollback.task = request;
            rollback.callback = callback;
            ImProtobufApi.sendGroupMessageAsync(request, rollback);
        }
    }

    /**
     * 发送图片 计算文件hash并请求上传信息
     *
     * @param request
     * @param callback
     */
    public void sendGroupPicture(final ImPostGroupMsgReq request, final Callback callback) {
        // Only the first content item is used, so contents must hold at least one element or this
        // throws.
        IMChatContent chatContent = request.msg.contents.get(0);
        String originalPicturePath = chatContent.originalPicturePath;
        // With no original picture path there is nothing to hash or upload, so an empty
        // CallbackInfo is delivered at once and no upload request is made.
        if (TextUtils.isEmpty(originalPicturePath)) {
            AppLogger.debug(TAG, "大图地址为空，直接发送图片msg:" + request.msg);
            callback.deliver(new CallbackInfo());
            return;
        }
        File tempFile = new File(originalPicturePath);
        String hash = "";
        MOA_JNI jni = new MOA_JNI();
        hash = jni.getFileHash(tempFile.getAbsolutePath());
        AppLogger.debug(TAG, "sendGroupPictureMessage  msg:" + request.msg + "  hash:" + hash);
        // 打hash标签
        chatContent.attachHashCode = hash;
        // The content's text holds JSON for the picture, and its size goes to requestUploadInfo
        // together with the hash.
        final ImJsonParser.ImPictureOrFile pictureOrFile = new Gson().fromJson(chatContent.text, ImJsonParser.ImPictureOrFile.class);
        try {
            // The inner callback forwards the upload-info result unchanged. Any exception,
            // including one raised while reading pictureOrFile.size, is turned into an error
            // callback to the caller.
            FileProtobuf.requestUploadInfo(hash, pictureOrFile.size, pictureOrFile, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> result) {
                    callback.deliver(result);
                }
            });
        } catch (Exception e1) {
            CallbackUtils.errorCallback(callback);
        }
    }

    /**
     * 处理发送成功或失败的消息, 发送中的消息重新保存
     *
     * @param messageList
     */
    public void updateSendStatus(List<IMBaseChatMessage> messageList, ChatContentAdapter.ChatMode chatMode) {
        try {
            if (ChatContentAdapter.ChatMode.Private_Message == chatMode) {
                List<IMBaseChatMessage> usersResult = filterByStatus(messageList, SendStatus.SUCCESS, SendStatus.FAILURE);
                List<Integer> usersResultIds = extractIds(usersResult);
                userDao.queryByIds(usersResultIds);
            } else {
                List<IMBaseChatMessage> groupsResult = filterByStatus(messageList, SendStatus.SUCCESS, SendStatus.FAILURE);
                List<Integer> groupResultIds = extractIds(groupsResult);
                groupDao.fillGroups(groupResultIds);
            }
            // Each message still in SENDING state is passed to saveMessage. An SQLException
            // anywhere in this method stops the remaining steps and is only printed.
            List<IMBaseChatMessage> stillSending = filterByStatus(messageList, SendStatus.SENDING);
            if (stillSending.size() > 0) {
                for (IMBaseChatMessage parcelable : stillSending) {
                    saveMessage(parcelable);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 将消息转存
     *
     * @param tobeSaved
     */
    public int saveMessage(IMBaseChatMessage tobeSaved) {
        try {
            if (userDao.queryById(tobeSaved.getId()) != null) {
                return tobeSaved instanceof IMUserChatMessage ? userDao.deleteById(tobeSaved.getId()) : groupDao.deleteMessageById(tobeSaved.getId());
            }
            if (tobeSaved instanceof IMUserChatMessage) {
                userDao.insertMessage3((IMUserChatMessage) tobeSaved);
                return userDao.deleteById(tobeSaved.getId());
            } else {
                groupDao.insertMessage2((IMGroupChatMessage) tobeSaved);
                return groupDao.deleteMessageById(tobeSaved.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // -1 signals a database error; other return values are whatever the delete calls
            // return.
            return -1;
        }
    }

    /**
     * 查询符合此种发送状态的消息
     *
     * @param messageList
     * @param statuses
     * @return
     */
    private List<IMBaseChatMessage> filterByStatus(List<IMBaseChatMessage> messageList, SendStatus... statuses) {
        // A message is added once for each listed status it equals. For example, with SUCCESS and
        // FAILURE a FAILURE message is added once. A null or empty list yields an empty list,
        // never null.
        List<IMBaseChatMessage> result = new ArrayList<IMBaseChatMessage>();
        if (messageList != null && messageList.size() > 0) {
            for (IMBaseChatMessage message : messageList) {
                for (SendStatus status : statuses) {
                    if (status == message.getSendStatus()) {
                        result.add(message);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从消息列表中抽取出消息对应的数据库pk
     *
     * @param messageList
     * @return
     */
    private List<Integer> extractIds(List<? extends IMBaseChatMessage> messageList) {
        // Ids keep the input order, duplicates included; null or empty input gives an empty list.
        List<Integer> result = new ArrayList<Integer>();
        if (messageList != null && messageList.size() > 0) {
            for (IMBaseChatMessage message : messageList) {
                result.add(message.getId());
            }
        }
        return result;
    }

    /**
     * One PB_ImSession is built per non-zero id, with private ids first (setting pid) and then
     * group ids (setting gid). Null iterables and zero ids are skipped, so private [0, 5] and
     * group [7] produce two sessions: pid 5 and gid 7. activity is passed to modifySessions
     * unchanged.
     */
    public void requestSessions(Iterable<Long> privateIds, Iterable<Long> groupIds, int activity) {
        ArrayList<PB_ImSession> sessions = new ArrayList<PB_ImSession>();
        if (privateIds != null) {
            for (long privateId : privateIds) {
                if (privateId != 0) {
                    PB_ImSession session = new PB_ImSession();
                    session.pid = privateId;
                    sessions.add(session);
                }
            }
        }
        if (groupIds != null) {
            for (long groupId : groupIds) {
                if (groupId != 0) {
                    PB_ImSession session = new PB_ImSession();
                    session.gid = groupId;
                    sessions.add(session);
                }
            }
        }
        new ImProtobufApi().modifySessions(sessions, activity);
    }

    public boolean containsId(long id) {
        List<Long> existedIds = new ArrayList<Long>();
        return existedIds.contains(id);
    }

    /**
     * 读取漫游数据
     */
    public void loadUserRoamMessages(long pid, long startMsgId, int count, Callback callback, boolean async) {
        // A negative startMsgId means there is no more history: the callback gets a non-error
        // ListPageVo whose total is that negative value, and no request is sent. Zero leaves
        // start_id at its default, and a positive value is sent as start_id.
        if (startMsgId < 0) {
            AppLogger.debug(TAG, " 没有更多的数据 startMsgId = " + startMsgId);
            ListPageVo lpv = new ListPageVo<>();
            lpv.total = startMsgId;
            CallbackInfo info = new CallbackInfo();
            info.error = false;
            info.data = lpv;
            callback.deliver(info);
        } else {
            PB_ImRoamUserMsgReq req = new PB_ImRoamUserMsgReq();
            req.pid = pid;
            if (startMsgId > 0) {
                req.start_id = startMsgId;
            }
            req.count = count;
            RoamUserCallback roamCallback = new RoamUserCallback(callback);
            // async chooses roamUserMessagesAsync over roamUserMessages; both receive a
            // RoamUserCallback that wraps the caller's callback.
            if (async) {
                new ImProtobufApi().roamUserMessagesAsync(req, roamCallback);
            } else {
                new ImProtobufApi().roamUserMessages(req, roamCallback);
            }
        }
    }

    /**
     * 读取漫游数据
     */
    public void loadGroupRoamMessages(long gid, long startMsgId, int count, Callback callback, boolean async) {
        // Same rules as loadUserRoamMessages, but keyed by gid and answered through
        // RoamGroupCallback.
        if (startMsgId < 0) {
            AppLogger.debug(TAG, " 没有更多的数据 startMsgId = " + startMsgId);
            ListPageVo lpv = new ListPageVo<>();
            lpv.total = startMsgId;
            CallbackInfo info = new CallbackInfo();
            info.error = false;
            info.data = lpv;
            callback.deliver(info);
        } else {
            PB_ImRoamGroupMsgReq req = new PB_ImRoamGroupMsgReq();
            req.gid = gid;
            if (startMsgId > 0) {
                req.start_id = startMsgId;
            }
            req.count = count;
            RoamGroupCallback roamCallback = new RoamGroupCallback(callback);
            if (async) {
                new ImProtobufApi().roamGroupMessagesAsync(req, roamCallback);
            } else {
                new ImProtobufApi().roamGroupMessages(req, roamCallback);
            }
        }
    }

    /**
     * The insert runs on an AsyncJob, so this returns before the write happens. Messages that are
     * neither user nor group messages are ignored, and exceptions are only logged.
     */
    public static void saveMessageAsync(final IMBaseChatMessage message) {
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    if (message instanceof IMUserChatMessage) {
                        IMUserChatMessage msgUser = (IMUserChatMessage) message;
                        IMUserMessageDaoImpl.INSTANCE.insertMessage(msgUser);
                    } else if (message instanceof IMGroupChatMessage) {
                        IMGroupChatMessage msgGroup = (IMGroupChatMessage) message;
                        GroupChatMessageDaoImpl.instance.insertMessage(msgGroup);
                    }
                } catch (Exception e) {
                    AppLogger.error("exception", e);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 发送生日祝福卡片
     *
     * @param contact
     * @param title
     * @param content
     */
    public static void sendBirthdayBless(Contact contact, String title, String content) {
        // The card is serialized to JSON with type birthday_bless and sent as a BIRTHDAY_BLESS
        // user message to the given contact.
        BlessCardVo vo = new BlessCardVo();
        vo.type = "birthday_bless";
        vo.title = title;
        vo.content = content;
        try {
            final ImPostUserMsgReq msg = ImMessageBuilder.buildUserMessageFromMe(new Gson().toJson(vo),
                    contact, IMContentType.BIRTHDAY_BLESS, null);
            // Sending runs on a new thread with a null MessageSendCallback, so the caller gets no
            // result; only errors raised while building the message are caught here.
            Thread t = new Thread() {

                @Override
                public void run() {
                    new UserMessageSender().send((ImPostMsgReq) msg, (MessageSendCallback) null);
                }
            };
            t.start();
        } catch (Exception e) {
            AppLogger.error(TAG, e);
            e.printStackTrace();
        }
    }

    /**
     * 请求会话列表
     */
    public void requestSessionList() {
        PB_ImGetSessionListReq req = new PB_ImGetSessionListReq();
        SessionListCallback sessionListCallback = new SessionListCallback();
        try {
            // The cached session list supplies the request version and is also handed to
            // SessionListCallback as latestSession. With no cache, or if reading it throws,
            // version 0 is sent.
            SessionListVo sessionListVo = ImDataCache.getInstance().getData();
            if (sessionListVo != null) {
                req.version = sessionListVo.version;
                sessionListCallback.latestSession = sessionListVo;
            } else {
                req.version = 0;
            }
        } catch (Exception e) {
            AppLogger.error("exception", e);
            req.version = 0;
        }

        new ImProtobufApi().getSessionList(req, sessionListCallback);
    }

    /**
     * 拉取群聊成员状态
     */
    public void requestGroupUserStatus(long groupServerId, Callback callback) {
        // Non-positive group ids only log a line and return, and the callback is never delivered.
        if (groupServerId <= 0) {
            AppLogger.debug("error -> " + TAG, "groupServerid = " + groupServerId);
            return;
        }
        GroupUserStatusCallback l = new GroupUserStatusCallback();
        l.serverId = groupServerId;
        l.callback = callback;
        // 获取数据库信息
        MessageReadStatus status = null;

        // The stored read status is optional; a lookup failure is logged and the request goes out
        // without it.
        try {
            MessageReadStatusDao dao = new MessageReadStatusDao();
            status = (MessageReadStatus) dao.queryByServerId(MessageReadStatus.class, groupServerId);
        } catch (Exception e) {
            AppLogger.error("exception", e);
        }
        PB_ImGetGroupUserStatusReq req = new PB_ImGetGroupUserStatusReq();
        req.gid = groupServerId;
        if (status != null) {
            String info = status.info;
            try {
                // The stored info is a JSON list of GroupMemberStatusVo. Each non-null entry is
                // converted into gus, and the parsed list is kept on the callback as users. Both
                // are set only after the loop finishes, so a parse or conversion error sends the
                // request with just gid.
                if (!TextUtils.isEmpty(info)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<GroupMemberStatusVo>>() {
                    }.getType();
                    List<GroupMemberStatusVo> data = gson.fromJson(info, type);
                    if (data != null) {
                        ArrayList<PB_ImGroupUserStatus> pbData = new ArrayList<>();
                        ImProtobufApi api = new ImProtobufApi();
                        for (GroupMemberStatusVo one : data) {
                            if (one != null) {
                                PB_ImGroupUserStatus pbOne = api.toPbGroupUserStatus(one);
                                pbData.add(pbOne);
                            }
                        }
                        req.gus = pbData;
                        l.users = data;
                    }
                }
            } catch (Exception e) {
                AppLogger.error("exception", e);
            }
        }
        new ImProtobufApi().getGroupUserStatus(req, l);
    }

    /**
     * 在后台处理未读数变化的群消息
     */
    public void reportUnReadCount(final ArrayList<IMGroupChatMessage> changedUnReadCountData) {
        // A null or empty list returns at once. Otherwise deleteRange runs for each non-null
        // message on an IM_SEND AsyncJob, and a failure on one message is logged without stopping
        // the rest.
        if (!CollectionUtils.isNotEmpty(changedUnReadCountData)) {
            AppLogger.debug(TAG, "changedUnReadCountData is empty");
            return;
        }
        new AsyncJob() {
            @Override
            public void run() {
                if (changedUnReadCountData != null) {
                    IMGroupChatMessageDao dao = new GroupChatMessageDaoImpl();
                    for (IMGroupChatMessage info : changedUnReadCountData) {
                        if (info != null) {
                            try {
                                dao.deleteRange(info.msgServerId, info.groupServerId, info.unReadMineMsgMemberCount);
                            } catch (Exception e) {
                                AppLogger.error("exception", e);
                            }

                        }
                    }
                }
            }
        }.start(null, AsyncJob.JobType.IM_SEND);
    }
}
