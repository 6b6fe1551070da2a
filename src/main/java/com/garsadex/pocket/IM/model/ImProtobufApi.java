/*
 * Translates chat messages between the app's model classes (IMUserChatMessage, IMGroupChatMessage,
 * IMChatContent) and Wire protobuf messages, and runs the IM network calls that carry them:
 * posting direct and group messages, full and per-group sync, roaming history, read-status and
 * sync reports, session lists and group member status. Many calls come in pairs, where an Async
 * method runs the synchronous one inside an AsyncJob. Outgoing messages pass through toPbContent,
 * toPbAttachment or toPbGroupMessage, are sent with a command number and a ProtocolCodes value,
 * and the decoded reply is reported as a Callback.CallbackInfo. Incoming messages pass through
 * toUserChatMessage or toGroupChatMessage, which hand each item to fillChatContent,
 * fillContentFromAttachment or fillGroupContentFromAttachment. Apart from the log tag, the class
 * keeps no state and reads the current user, contacts and image cache from application-wide
 * singletons.
 */
package com.garsadex.pocket.IM.model;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.refact.msgtype.ImAttachmentUtils;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.GroupMemberStatusVo;
import com.garsadex.pocket.IM.vo.GroupReadVo;
import com.garsadex.pocket.IM.vo.NetPublicAccountMsgType;
import com.garsadex.pocket.IM.vo.SessionListVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cache.ContactCache;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.common.net.BaseResponse;
import com.garsadex.pocket.common.net.ModuleRef;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Content;
import com.garsadex.pocket.protobuf.PB_ContentLocation;
import com.garsadex.pocket.protobuf.PB_ContentPicture;
import com.garsadex.pocket.protobuf.PB_ContentSystem;
import com.garsadex.pocket.protobuf.PB_ContentTxt;
import com.garsadex.pocket.protobuf.PB_ContentType;
import com.garsadex.pocket.protobuf.PB_ContentVideo;
import com.garsadex.pocket.protobuf.PB_ContentVoice;
import com.garsadex.pocket.protobuf.PB_ImAtInfo;
import com.garsadex.pocket.protobuf.PB_ImGetGroupMsgNumReq;
import com.garsadex.pocket.protobuf.PB_ImGetGroupMsgNumRsp;
import com.garsadex.pocket.protobuf.PB_ImGetGroupUserStatusReq;
import com.garsadex.pocket.protobuf.PB_ImGetGroupUserStatusResult;
import com.garsadex.pocket.protobuf.PB_ImGetGroupUserStatusRsp;
import com.garsadex.pocket.protobuf.PB_ImGetSessionListReq;
import com.garsadex.pocket.protobuf.PB_ImGetSessionListRsp;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImGroupUserStatus;
import com.garsadex.pocket.protobuf.PB_ImLeaveGroupReportReq;
import com.garsadex.pocket.protobuf.PB_ImLeaveGroupReportRsp;
import com.garsadex.pocket.protobuf.PB_ImModifySessionReq;
import com.garsadex.pocket.protobuf.PB_ImPostGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImPostGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImPostUserMsgReq;
import com.garsadex.pocket.protobuf.PB_ImPostUserMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImReportGroupReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ImReportGroupReadStatusRsp;
import com.garsadex.pocket.protobuf.PB_ImReportGroupSyncInfo;
import com.garsadex.pocket.protobuf.PB_ImReportReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ImReportReadStatusRsp;
import com.garsadex.pocket.protobuf.PB_ImReportSyncInfo;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImRoamGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgReq;
import com.garsadex.pocket.protobuf.PB_ImRoamUserMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSession;
import com.garsadex.pocket.protobuf.PB_ImSyncAllMsgReq;
import com.garsadex.pocket.protobuf.PB_ImSyncAllMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgInfo;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgReq;
import com.garsadex.pocket.protobuf.PB_ImSyncGroupMsgRsp;
import com.garsadex.pocket.protobuf.PB_ImSyncReadStatusReq;
import com.garsadex.pocket.protobuf.PB_ImSyncReadStatusRsp;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.protobuf.PB_SysUserInfo;
import com.garsadex.pocket.protobuf.SystemMsgType;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.roster.net.PublicAccountSendMsgReq;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessGroup;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayContact;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.StreamReader;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.utils.net.request.ProtoRequest;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * protobuf 协议实现IM异步rpc网络调用
 *
 */
public class ImProtobufApi {
    /**
     * Log tag used by most AppLogger and Log calls in the class, from static and instance methods
     * alike.
     */
    private static String logTag = "IMProtobufNet";
    /**
     * The instance methods (modifySessions, the roam calls, getSessionList, the group status calls
     * and the converters at the end) need an object, but the constructor sets nothing and there
     * are no instance fields, so every instance behaves the same.
     */
    public ImProtobufApi() {

    }

    /**
     * Guards both arguments, then runs sendUserMessage on a background AsyncJob started with
     * execute(). A null request or callback is only logged; the method returns without starting
     * work or delivering anything. An IOException from the send or from decoding the reply reaches
     * the callback through CallbackUtils.exceptionCallback, and its stack trace is logged.
     */
    public static void sendUserMessageAsync(final ImPostUserMsgReq request, final Callback callback) {
        if(request == null) {
            AppLogger.info(logTag,"request is null");
            return;
        }
        if(callback == null){
            AppLogger.info(logTag,"callback is null");
            return;
        }
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    sendUserMessage(request, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.execute();
    }

    /**
     * Sends one direct message and reports the server's message id. Steps: copy the client
     * sequence into in_msg_id, check that the message, its recipient and its content list exist,
     * convert only the first content item, add optional device ids, send, then check the transport
     * code, the reply bytes and the server result in that order. The checks for a null msg,
     * recipient or content list return after logging, before any callback.deliver call; only an
     * empty content list is delivered, as an error without a code.
     */
    public static void sendUserMessage(ImPostUserMsgReq request, Callback callback) throws IOException {
        MoaResult moaResult = new MoaResult();
        PB_ImPostUserMsgReq req = new PB_ImPostUserMsgReq();
        req.in_msg_id = request.sequence;
        PB_ImUserMessage pbImUserMessage = new PB_ImUserMessage();
        if (request.msg == null) {
            AppLogger.info(logTag, "IMPostUserMsgReqh's IMUserChatMessage is null");
            return;
        }
        IMUserChatMessage imUserChatMessage = request.msg;
        if (imUserChatMessage.to == null) {
            AppLogger.info(logTag, "IMUserChatMessage's serverId is null");
            return;
        }
        // The recipient contact's serverId becomes to_pid, so the recipient must already carry its
        // server id.
        pbImUserMessage.to_pid = imUserChatMessage.to.serverId;
        if (request.msg.contents == null) {
            AppLogger.info(logTag, "IMPostUserMsgReq's IMUserChatMessage's IMChatContent   is null");
            return;
        }
        // toUserChatMessage reads client_msg_id back into sendToServerId when the sender is the
        // current user, so the value copied here returns with the message on a later sync.
        pbImUserMessage.client_msg_id = imUserChatMessage.sendToServerId;
        if (request.msg.contents.size() <= 0) {
            // nothing to send: report as error without a code
            Callback.CallbackInfo ci = new Callback.CallbackInfo();
            ci.error = true;
            callback.deliver(ci);
            return;
        }

        // Only contents.get(0) is converted; later items are not sent. A CT_BB item goes into the
        // legacy contents list through toPbContent, every other type into the atts list through
        // toPbAttachment. When the conversion returns null the list is still assigned, just empty.
        IMChatContent imChatContent = request.msg.contents.get(0);
        if (imChatContent.contentType == IMContentType.CT_BB) {
            List<PB_Content> pbContents = new ArrayList<PB_Content>();
            PB_Content pbContent = toPbContent(imChatContent);
            if (pbContent != null) {
                pbContents.add(pbContent);
            }
            pbImUserMessage.contents = pbContents;
        } else {
            List<PB_Attachment> pbAtts = new ArrayList<PB_Attachment>();
            PB_Attachment pbAtt = toPbAttachment(imChatContent);
            if (pbAtt != null) {
                pbAtts.add(pbAtt);
            }
            pbImUserMessage.atts = pbAtts;
        }

        // Only the contents branch can stop here, because the attachment branch leaves contents
        // null; on that branch a null conversion leaves atts empty and the request continues.
        if (pbImUserMessage.contents != null && pbImUserMessage.contents.size() == 0) {
            AppLogger.info(logTag, "PB_ImContent is empty");
            return;
        }

        // Device ids are copied only when positive, so 0 or a negative id leaves from_did and
        // to_did absent from the encoded request rather than encoding the value.
        long fromDid = imUserChatMessage.fromDid;
        if (fromDid > 0) {
            pbImUserMessage.from_did = fromDid;
        }
        long toDid = imUserChatMessage.toDid;
        if (toDid > 0) {
            pbImUserMessage.to_did = toDid;
        }
        req.msg = pbImUserMessage;

        // The (short) 4 is the command number shared by the IM calls in this class and 30 is the
        // timeout handed to RequestSender. A nonzero return goes to errorCallback unchanged and
        // nothing is decoded; otherwise moaResult.objectBytes should hold the encoded
        // PB_ImPostUserMsgRsp.
        int ret = RequestSender.sendWithTimeout((short) 4, ProtocolCodes.POST_USER_MSG, req.toByteArray(), moaResult, 30);
        Callback.CallbackInfo ci = new Callback.CallbackInfo();
        if (ret != 0) {
            CallbackUtils.errorCallback(callback, ret);
            return;
        }
        if (StreamUtils.isStreamNull(moaResult.objectBytes)) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        // Decoding problems throw IOException out of this method, which sendUserMessageAsync turns
        // into an exception callback. A missing result counts as success and any nonzero value
        // becomes the error code, so result 5 gives errorCallback(callback, 5).
        PB_ImPostUserMsgRsp rsp = new Wire().parseFrom(moaResult.objectBytes, PB_ImPostUserMsgRsp.class);
        Integer result = rsp.result;
        if (result != null && result.intValue() != 0) {
            CallbackUtils.errorCallback(callback, result.intValue());
            return;
        }
        // The reply is wrapped in a ModuleRef with moduleId 1 and delivered as ci.data, with
        // ci.error left at its default.
        ModuleRef moduleRef = new ModuleRef();
        // moduleRef.subId keeps its default when the server returns no msg_id.
        moduleRef.moduleId = 1;
        Long msgId = rsp.msg_id;
        if (msgId != null) {
            moduleRef.subId = msgId;
        }
        ci.data = moduleRef;
        callback.deliver(ci);
    }

    /**
     * Same wrapper as sendUserMessageAsync: null arguments are logged and dropped without a
     * callback, otherwise sendGroupMessage runs on an AsyncJob and an IOException becomes an
     * exception callback.
     */
    public static void sendGroupMessageAsync(final ImPostGroupMsgReq request, final Callback callback) {
        if (request == null) {
            AppLogger.info(logTag, "asyncSendGroupMessage: request is null ");
            return;
        }
        if(callback == null) {
            AppLogger.info(logTag, "asyncSendGroupMessage: callback is null ");
            return;
        }
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    sendGroupMessage(request, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.execute();
    }

    /**
     * Sends one group message. fillGroupMessageReq builds the body through toPbGroupMessage; when
     * that conversion fails (no sender, no group, no contents, or a first item with no attachment
     * form) req.msg stays null and the method returns after logging, before any callback. The
     * reply checks then run as in sendUserMessage: transport code, empty bytes, server result.
     */
    public static void sendGroupMessage(ImPostGroupMsgReq request, Callback callback) throws IOException {
        MoaResult moaResult = new MoaResult();
        PB_ImPostGroupMsgReq req = new PB_ImPostGroupMsgReq();
        fillGroupMessageReq(request, req);
        if (req.msg == null) {
            AppLogger.info(logTag, "pbImPostGroupMsgReqBuilder.getMsg() is null ");
            return;
        }
        int ret = RequestSender.sendWithTimeout((short) 4, ProtocolCodes.POST_GROUP_MSG, req.toByteArray(), moaResult, 30);
        Callback.CallbackInfo ci = new Callback.CallbackInfo();
        if (ret != 0) {
            CallbackUtils.errorCallback(callback, ret);
            return;
        }
        if (StreamUtils.isStreamNull(moaResult.objectBytes)) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        PB_ImPostGroupMsgRsp rsp = new Wire().parseFrom(moaResult.objectBytes, PB_ImPostGroupMsgRsp.class);
        if (rsp == null) {
            AppLogger.info(logTag, "sendGroupMessage: pbGroupMsgRsp is null ");
            return;
        }
        Integer result = rsp.result;
        if (result != null && result.intValue() != 0) {
            CallbackUtils.errorCallback(callback, result.intValue());
            return;
        }
        long msgId = rsp.msg_id;
        // Unlike sendUserMessage, which wraps the id in a ModuleRef, the group path delivers an
        // ImPostGroupMsgResult whose msgId is the server message id.
        ImPostGroupMsgResult postResult = new ImPostGroupMsgResult();
        postResult.msgId = msgId;
        ci.data = postResult;
        callback.deliver(ci);
    }

    /**
     * Copies the client sequence into in_msg_id and attaches the converted message only when
     * toPbGroupMessage returns non-null, so sendGroupMessage can detect a failed conversion as
     * req.msg == null.
     */
    private static void fillGroupMessageReq(ImPostGroupMsgReq request, PB_ImPostGroupMsgReq req) {
        long inMsgId = request.sequence;
        IMGroupChatMessage imGroupChatMessage = request.msg;
        req.in_msg_id = inMsgId;
        PB_ImGroupMessage pbImGroupMessage = toPbGroupMessage(imGroupChatMessage);
        if (pbImGroupMessage != null) {
            req.msg = pbImGroupMessage;
            req.msg = pbImGroupMessage;
        }
    }

    /**
     * Runs one full sync on the calling thread: the user-chat cursor and one cursor per group
     * travel in a single PB_ImSyncAllMsgReq, and the reply's user and group messages come back
     * together in a ChatMessageBundle. Unlike the post calls it uses RequestSender.send without a
     * timeout argument. Once reply bytes exist, any exception while decoding or converting is
     * caught, logged and reported as error code -1 rather than thrown.
     */
    public static void syncAllMessages(SyncBatch syncBatch, Callback callback) throws IOException {
        MoaResult moaResult = new MoaResult();
        StringBuilder logBuilder = new StringBuilder();
        PB_ImSyncAllMsgReq req = new PB_ImSyncAllMsgReq();
        // The user cursor is sent only when positive, so a maxId of 0 leaves in_msg_id absent from
        // the request.
        if (syncBatch.maxId > 0) {
            req.in_msg_id = syncBatch.maxId;
            logBuilder.append("user chat messsage id = ").append(syncBatch.maxId);
        }
        List<PB_ImSyncGroupMsgInfo> groupInfos = new ArrayList<PB_ImSyncGroupMsgInfo>();
        if (syncBatch.items != null) {
            // Each non-null SyncItem becomes one group cursor, with startId as the group id and
            // endId as the last known message id: an item with startId 12 and endId 340 is sent as
            // gid 12, in_msg_id 340. Null items are skipped, and the list is assigned even when
            // empty.
            for (SyncBatch.SyncItem groupInfo : syncBatch.items) {
                if (groupInfo != null) {
                    PB_ImSyncGroupMsgInfo pbInfo = new PB_ImSyncGroupMsgInfo();
                    pbInfo.gid = groupInfo.startId;
                    pbInfo.in_msg_id = groupInfo.endId;
                    groupInfos.add(pbInfo);
                    logBuilder.append("group sid = ").append(groupInfo.startId).append("; inMsgId = ").append(groupInfo.endId);
                }
            }
        }
        req.in_group_infos = groupInfos;
        AppLogger.info(logTag, logBuilder.toString());
        int ret = RequestSender.send((short) 4, ProtocolCodes.SYNC_ALL_MSG, req.toByteArray(), moaResult);
        Callback.CallbackInfo ci = new Callback.CallbackInfo();
        if (ret != 0) {
            CallbackUtils.errorCallback(callback, ret);
            return;
        }
        if (StreamUtils.isStreamNull(moaResult.objectBytes)) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        try {
            PB_ImSyncAllMsgRsp rsp = new Wire().parseFrom(moaResult.objectBytes, PB_ImSyncAllMsgRsp.class);
            Integer result = rsp.result;
            if (result != null && result.intValue() != 0) {
                CallbackUtils.errorCallback(callback, result.intValue());
                return;
            }
            // A list missing from the reply leaves the matching bundle field at its default. The
            // conversions drop messages that fail validation, so the bundle can hold fewer
            // messages than the reply did.
            ChatMessageBundle syncResult = new ChatMessageBundle();
            List<PB_ImUserMessage> userMsgs = rsp.user_msgs;
            if (userMsgs != null) {
                List<IMUserChatMessage> userMessages = toUserChatMessages(userMsgs);
                if (userMessages != null) {
                    syncResult.userMessages = userMessages;
                }
            }
            List<PB_ImGroupMessage> groupMsgs = rsp.group_msgs;
            if (groupMsgs != null) {
                List<IMGroupChatMessage> groupMessages = toGroupChatMessages(groupMsgs);
                if (groupMessages != null) {
                    syncResult.groupMessages = groupMessages;
                }
            }
            ci.data = syncResult;
            callback.deliver(ci);
        } catch (Exception e) {
            AppLogger.logException("exception", e);
            CallbackUtils.errorCallback(callback, -1);
        }
    }

    /**
     * Converts a reply list item by item through toGroupChatMessage. A null list gives null, while
     * null entries and entries the conversion rejects are skipped, so three inputs of which one
     * has msg_id 0 give a list of two.
     */
    public static List<IMGroupChatMessage> toGroupChatMessages(List<PB_ImGroupMessage> pbImGroupMsgs) {
        if (pbImGroupMsgs == null) {
            return null;
        }
        List<IMGroupChatMessage> messages = new ArrayList<IMGroupChatMessage>(pbImGroupMsgs.size());
        for (PB_ImGroupMessage pbImGroupMsg : pbImGroupMsgs) {
            if (pbImGroupMsg != null) {
                IMGroupChatMessage message = toGroupChatMessage(pbImGroupMsg);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    /**
     * Direct-message counterpart of toGroupChatMessages with the same rules: null in gives null
     * out, and null or rejected entries are left out rather than kept as placeholders.
     */
    public static List<IMUserChatMessage> toUserChatMessages(List<PB_ImUserMessage> pbImUserMsgs) {
        if (pbImUserMsgs == null) {
            return null;
        }
        List<IMUserChatMessage> messages = new ArrayList<IMUserChatMessage>(pbImUserMsgs.size());
        for (PB_ImUserMessage pbImUserMsg : pbImUserMsgs) {
            if (pbImUserMsg != null) {
                IMUserChatMessage message = toUserChatMessage(pbImUserMsg);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    /**
     * Unlike the send wrappers, null arguments here throw IllegalArgumentException on the caller's
     * thread. The job starts with enqueue(callback) rather than execute(), and an IOException from
     * the request becomes an exception callback.
     */
    public static void syncGroupMessagesAsync(final ImSyncGroupParams params, final Callback callback) {
        if (params == null) {
            throw new IllegalArgumentException("IMSyncGroupMsgReq is null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback is null");
        }
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    syncGroupMessages(params, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.enqueue(callback);
    }

    /**
     * Fetches messages of one group starting from a known message id. ProtoRequest2 uses
     * buildRequest for the request body and parseResponse for the reply stream; both are inline so
     * they capture params and callback. The device id is read from ApplicationUtils.getDid when
     * buildRequest runs, the other fields come from params, and the sync type is logged by enum
     * name or as null.
     */
    public static void syncGroupMessages(final ImSyncGroupParams params, final Callback callback)
            throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_ImSyncGroupMsgReq req = new PB_ImSyncGroupMsgReq();
                req.did = ApplicationUtils.getDid();
                req.pid = params.ownerId;
                req.gid = params.groupId;
                req.count = params.count;
                req.in_msg_id = params.lastMsgId;
                req.type = params.syncType;
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("syncGroupMsg params: did = ").append(req.did).append(", pid = ")
                        .append(req.pid).append("; gid = ").append(req.gid).append("; in_msg_id = ")
                        .append(req.in_msg_id).append("; type = ").append(req.type != null ? req.type.name() : null);
                AppLogger.info(logTag, logBuilder.toString());
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                PB_ImSyncGroupMsgRsp rsp = new Wire().parseFrom(stream, PB_ImSyncGroupMsgRsp.class);
                Callback.CallbackInfo ci = new Callback.CallbackInfo();
                Integer result = rsp.result;
                // Only a negative result is an error here; 0 and positive results carry on to the
                // message list. getGroupMsgNum and syncReadStatus use a stricter test that also
                // rejects 0.
                if (result != null && result.intValue() < 0) {
                    CallbackUtils.errorCallback(responseCallback, result.intValue());
                    return;
                }
                // A reply without msgs is still a success, delivered with dataList null, so a
                // receiver must treat null and an empty list alike. Messages that
                // toGroupChatMessage rejects are left out of dataList.
                List<PB_ImGroupMessage> msgs = rsp.msgs;
                if (msgs != null) {
                    List messages = new ArrayList();
                    for (PB_ImGroupMessage pbImGroupMsg : msgs) {
                        if (pbImGroupMsg != null) {
                            IMGroupChatMessage message = toGroupChatMessage(pbImGroupMsg);
                            if (message != null) {
                                messages.add(message);
                            }
                        }
                    }
                    ci.dataList = messages;
                    ci.error = false;
                    responseCallback.deliver(ci);
                } else {
                    ci.dataList = null;
                    ci.error = false;
                    responseCallback.deliver(ci);
                }
            }
        }.send((short) 4, ProtocolCodes.SYNC_GROUP_MSG, callback);
    }

    /**
     * Fire-and-forget report: the job is enqueued with no callback and an IOException is only
     * logged.
     */
    public static void reportSyncInfoAsync(final ImSyncPage syncPage) {
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    reportSyncInfo(syncPage);
                } catch (IOException e) {
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.enqueue(null);
    }

    /**
     * Tells the server how far the client has synced, using the same cursor layout as
     * syncAllMessages (startId as gid, endId as in_msg_id). Unlike that request, maxId is written
     * even when it is 0. needResponse returns false and parseResponse is empty, so any reply is
     * ignored; the request goes out with a NoopCallback and a final argument of 2 that send
     * receives as given.
     */
    public static void reportSyncInfo(final ImSyncPage syncPage) throws IOException {
        new ProtoRequest() {
            @Override
            public Message buildRequest() {
                PB_ImReportSyncInfo info = new PB_ImReportSyncInfo();
                info.in_msg_id = syncPage.maxId;
                List<PB_ImReportGroupSyncInfo> groupInfos = new ArrayList<PB_ImReportGroupSyncInfo>();
                if (syncPage.items != null) {
                    for (SyncBatch.SyncItem groupInfo : syncPage.items) {
                        if (groupInfo != null) {
                            PB_ImReportGroupSyncInfo pbInfo = new PB_ImReportGroupSyncInfo();
                            pbInfo.gid = groupInfo.startId;
                            pbInfo.in_msg_id = groupInfo.endId;
                            groupInfos.add(pbInfo);
                        }
                    }
                }
                info.group_infos = groupInfos;
                return info;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                // the report's response is not used
            }

            @Override
            public boolean needResponse() {
                return false;
            }
        }.send((short) 4, ProtocolCodes.REPORT_SYNC_INFO, new NoopCallback(), 2);
    }

    /**
     * Runs getGroupMsgNum on an enqueued AsyncJob; an IOException becomes an exception callback
     * and is logged.
     */
    public static void getGroupMsgNumAsync(final long gid, final long inMsgId, final int totalFlag, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    getGroupMsgNum(gid, inMsgId, totalFlag, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.enqueue(callback);
    }

    /**
     * Asks the server for a message count in one group after a given message id. gid and
     * total_flag are set only when positive, so 0 leaves them out of the request, while in_msg_id
     * is sent whatever its value, 0 included.
     */
    public static void getGroupMsgNum(final long gid, final long inMsgId, final int totalFlag, final Callback callback)
            throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_ImGetGroupMsgNumReq req = new PB_ImGetGroupMsgNumReq();
                if (gid > 0) {
                    req.gid = gid;
                }
                req.in_msg_id = inMsgId;
                if (totalFlag > 0) {
                    req.total_flag = totalFlag;
                }
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                PB_ImGetGroupMsgNumRsp rsp = new Wire().parseFrom(stream, PB_ImGetGroupMsgNumRsp.class);
                Callback.CallbackInfo ci = new Callback.CallbackInfo();
                Integer result = rsp.result;
                // Here a result of 0 or below is an error, so the server must return a positive
                // result for the count to be used; a missing result counts as success. For example
                // result 0 gives errorCallback with code 0, while result 1 with num 7 delivers 7.
                if (result != null && result.intValue() <= 0) {
                    CallbackUtils.errorCallback(responseCallback, result.intValue());
                    return;
                }
                // A missing num is delivered as 0, so the receiver sees an absent count and a real
                // zero the same way. The count arrives as an Integer in ci.data.
                Integer num = rsp.num;
                if (num != null) {
                    ci.data = num;
                    ci.error = false;
                } else {
                    ci.data = 0;
                    ci.error = false;
                }
                callback.deliver(ci);
            }
        }.send((short) 4, ProtocolCodes.GET_GROUP_MSG_NUM, callback);
    }

    /**
     * Async wrapper for syncReadStatus with the same IOException handling as the other enqueued
     * jobs.
     */
    public static void syncReadStatusAsync(final Collection<Long> pids, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    syncReadStatus(pids, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.enqueue(callback);
    }

    /**
     * Asks for the read positions of the given person ids. The collection is copied into a new
     * ArrayList when buildRequest runs, and pids must not be null because the ArrayList copy
     * constructor rejects null.
     */
    private static void syncReadStatus(final Collection<Long> pids, final Callback callback) throws IOException {
        new ProtoRequest2() {
            @Override
            public Message buildRequest() {
                PB_ImSyncReadStatusReq req = new PB_ImSyncReadStatusReq();
                req.pids = new ArrayList<Long>(pids);
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                PB_ImSyncReadStatusRsp rsp = new Wire().parseFrom(stream, PB_ImSyncReadStatusRsp.class);
                Integer result = rsp.result;
                // Results of 0 or below are errors. On success the PB read entries go into
                // dataList as they are, without conversion to model objects.
                if (result != null && result.intValue() <= 0) {
                    CallbackUtils.errorCallback(responseCallback, result.intValue());
                    return;
                }
                Callback.CallbackInfo ci = new Callback.CallbackInfo();
                ci.error = false;
                ci.dataList = rsp.reads;
                responseCallback.deliver(ci);
            }
        }.send((short) 4, ProtocolCodes.SYNC_READ_STATUS, callback);
    }

    /**
     * Async wrapper for reportReadStatus. When the device is offline the callback passed in is
     * never reached, since the offline branch stores the request instead of sending it.
     */
    public static void reportReadStatusAsync(final PB_ImReportReadStatusReq req, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                try {
                    reportReadStatus(req, callback);
                } catch (IOException e) {
                    CallbackUtils.exceptionCallback(callback);
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }
            }
        }.enqueue(callback);
    }

    /**
     * Reports how far one conversation has been read. Online, the request is sent and a reply
     * result of 0 or below is only logged; parseResponse delivers nothing to the callback.
     * Offline, pid, read_msg_id and read_mid are serialized as a ReadStatusRecord and stored with
     * FailedRequestManager under the REPORT_READ_STATUS code.
     */
    private static void reportReadStatus(final PB_ImReportReadStatusReq req, final Callback callback)
            throws IOException {
        ProtoRequest request = new ProtoRequest() {
            @Override
            public Message buildRequest() {
                return req;
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                Integer result = new Wire().parseFrom(stream, PB_ImReportReadStatusRsp.class).result;
                if (result != null && result.intValue() <= 0) {
                    AppLogger.info(logTag, "report read status failed");
                }
            }
        };
        // Network availability is checked once, at this point; the choice between sending and
        // storing is not revisited if the connection changes during the send.
        if (NetChangeReciver.isNetworkAvailable()) {
            request.send((short) 4, ProtocolCodes.REPORT_READ_STATUS, callback);
            return;
        }
        // offline: keep the request to resend it later
        FailedRequestManager failedRequestManager = new FailedRequestManager();
        // data stays null when req is null or serialization fails, and the record is still added
        // with that null payload.
        byte[] data;
        if (req != null) {
            try {
                ReadStatusRecord record = new ReadStatusRecord();
                record.pid = req.pid;
                record.readMsgId = req.read_msg_id;
                record.readMid = req.read_mid;
                data = DatabaseUtils.serialize(record);
            } catch (IOException e) {
                AppLogger.info(logTag, Log.getStackTraceString(e));
                data = null;
            }
        } else {
            data = null;
        }
        // A SQLException while storing is only logged, so in that case the read report is neither
        // sent nor kept.
        try {
            failedRequestManager.addRequest(ProtocolCodes.REPORT_READ_STATUS, null, data);
        } catch (SQLException e) {
            AppLogger.info(logTag, Log.getStackTraceString(e));
        }
    }

    /**
     * Sends a public-account message as JSON instead of protobuf: getBytes is overridden to return
     * the Gson encoding of PublicAccountSendMsgReq, setDataType(8) is applied and the request uses
     * command 25. type is the ordinal of PAMT_SERVER, so reordering NetPublicAccountMsgType
     * changes the value sent. Replies are read as UTF-8 and a negative result is only logged.
     */
    public void sendPublicAccountRequest() {
        final Gson gson = new Gson();
        PublicAccountSendMsgReq req = new PublicAccountSendMsgReq();
        req.type = NetPublicAccountMsgType.PAMT_SERVER.ordinal();
        req.msg_type = 1;
        final String json = gson.toJson(req);
        ProtoRequest request = new ProtoRequest() {
            @Override
            public byte[] getBytes() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android,
                // matching the UTF-8 used to read the reply.
                return json.getBytes();
            }

            @Override
            public void parseResponse(ByteArrayInputStream stream, Callback responseCallback) throws IOException {
                String response = StreamReader.readStreamToString(stream, "UTF-8");
                if (!TextUtils.isEmpty(response)) {
                    BaseResponse baseResponse = GsonUtils.parseJsonWithGson(gson, response, BaseResponse.class);
                    if (baseResponse.result < 0) {
                        AppLogger.info(logTag, "request failed result = " + baseResponse.result);
                    }
                } else {
                    AppLogger.info(logTag, "byteArrayInputStream to Stirng error");
                    // An empty reply is reported as ErrorCodes.STREAM_ERROR through
                    // responseCallback.
                    CallbackUtils.errorCallback(responseCallback, ErrorCodes.STREAM_ERROR);
                }
            }
        };
        request.setDataType((short) 8);
        request.send((short) 25, ProtocolCodes.PUBLIC_ACCOUNT_SEND_MSG, new NoopCallback());
    }


    /**
     * Changes server-side sessions in the background. The list is assigned into the request, not
     * copied, so its contents at the time the request is encoded are what is sent; op is passed
     * through unchanged. No callback is given to the job or to send, whose last argument is 2.
     */
    public  void modifySessions(final List<PB_ImSession> sessions,
                                      final int op) {
        new AsyncJob() {
            @Override
            public void run() {
                new ProtoRequest2() {
                    @Override
                    public Message buildRequest() {
                        PB_ImModifySessionReq req = new PB_ImModifySessionReq();
                        req.sessions = sessions;
                        req.op = op;
                        return req;
                    }
                }.send((short) 4, ProtocolCodes.MODIFY_SESSION, null, 2);
            }
        }.enqueue(null);
    }

    /**
     * Fetches older direct messages on the calling thread and delivers the whole
     * PB_ImRoamUserMsgRsp as ci.data, leaving conversion of its contents to the caller.
     */
    public void roamUserMessages(final PB_ImRoamUserMsgReq req, final Callback callback) {
        new ProtoRequest2<PB_ImRoamUserMsgRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
            @Override
            public void onResponse(PB_ImRoamUserMsgRsp pb_imRoamUserMsgRsp) throws IOException{
                Integer result = pb_imRoamUserMsgRsp.result;
                // A negative result becomes an error carrying the server's code. A result of 0 or
                // a missing one counts as success.
                if (result != null && result < 0){
                    Callback.CallbackInfo<PB_ImRoamUserMsgRsp> ci = new Callback.CallbackInfo<PB_ImRoamUserMsgRsp>();
                    ci.error=true;
                    ci.errorCode = result;
                    callback.deliver(ci);
                    return;
                }

                Callback.CallbackInfo<PB_ImRoamUserMsgRsp> ci = new Callback.CallbackInfo<PB_ImRoamUserMsgRsp>();
                ci.data = pb_imRoamUserMsgRsp;
                callback.deliver(ci);

            }
        }.send((short) 4, ProtocolCodes.ROAM_USER_MSG, callback);
    }

    /**
     * Runs roamUserMessages in an AsyncJob started with start(callback) instead of enqueue;
     * nothing is caught here because roamUserMessages declares no checked exception.
     */
    public void roamUserMessagesAsync(final PB_ImRoamUserMsgReq req, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                roamUserMessages(req,callback);
            }
        }.start(callback);
    }

    /**
     * Group-history counterpart of roamUserMessages with the same rule: a negative result becomes
     * an error carrying the server code, while 0 or a missing result delivers the whole
     * PB_ImRoamGroupMsgRsp.
     */
    public void roamGroupMessages(final PB_ImRoamGroupMsgReq req, final Callback callback) {
        new ProtoRequest2<PB_ImRoamGroupMsgRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
            @Override
            public void onResponse(PB_ImRoamGroupMsgRsp pb_imRoamGroupMsgRsp) throws IOException {
                Integer result = pb_imRoamGroupMsgRsp.result;
                if (result != null && result < 0){
                    Callback.CallbackInfo<PB_ImRoamGroupMsgRsp> ci = new Callback.CallbackInfo<PB_ImRoamGroupMsgRsp>();
                    ci.error=true;
                    ci.errorCode = result;
                    callback.deliver(ci);
                    return;
                }

                Callback.CallbackInfo<PB_ImRoamGroupMsgRsp> ci = new Callback.CallbackInfo<PB_ImRoamGroupMsgRsp>();
                ci.data = pb_imRoamGroupMsgRsp;
                callback.deliver(ci);
            }
        }.send((short) 4, ProtocolCodes.ROAM_GROUP_MSG, callback);
    }

    /**
     * Background wrapper for roamGroupMessages, started the same way as roamUserMessagesAsync.
     */
    public void roamGroupMessagesAsync(final PB_ImRoamGroupMsgReq req, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                roamGroupMessages(req, callback);
            }
        }.start(callback);
    }

    /**
     * Enqueues reportGroupReadStatus with the caller's callback; the caller supplies the finished
     * PB_ImReportGroupReadStatusReq.
     */
    public void reportGroupReadStatusAsync(final PB_ImReportGroupReadStatusReq req, final Callback callback){
        new AsyncJob() {
            @Override
            public void run() {
                reportGroupReadStatus(req,callback);
            }
        }.enqueue(callback);
    }

    /**
     * Overrides only buildRequest, so decoding the reply and reaching the callback are left
     * entirely to ProtoRequest2; the final argument 5 is passed to send as given.
     */
    private void reportGroupReadStatus(final PB_ImReportGroupReadStatusReq req, final Callback callback) {
        ProtoRequest2<PB_ImReportGroupReadStatusRsp> request = new ProtoRequest2<PB_ImReportGroupReadStatusRsp>() {

            @Override
            public com.squareup.wire.Message buildRequest() {
                return req;
            }

        };
        request.send((short) 4, ProtocolCodes.REPORT_GROUP_READ_STATUS, callback, 5);
    }

    /**
     * Has no synchronous form: the leave-group report is built and sent inside an enqueued
     * AsyncJob, relying on ProtoRequest2 for the reply and passing the same final argument 5 as
     * reportGroupReadStatus.
     */
    public void reportLeaveGroup(final PB_ImLeaveGroupReportReq req, final Callback callback) {
        new AsyncJob() {
            @Override
            public void run() {
                ProtoRequest2<PB_ImLeaveGroupReportRsp> request = new ProtoRequest2<PB_ImLeaveGroupReportRsp>() {

                    @Override
                    public com.squareup.wire.Message buildRequest() {
                        return req;
                    }

                };
                request.send((short) 4, ProtocolCodes.LEAVE_GROUP_REPORT, callback, 5);
            }
        }.enqueue(callback);
    }

    /**
     * Loads the session list on the calling thread. No result code is checked; every reply is
     * converted by toSessionListVo and delivered as ci.data.
     */
    public void getSessionList(final PB_ImGetSessionListReq req, final Callback callback){
        new ProtoRequest2<PB_ImGetSessionListRsp>() {
            @Override
            public Message buildRequest() {
                return req;
            }
            @Override
            public void onResponse(PB_ImGetSessionListRsp pb_imGetSessionListRsp) throws IOException {
                SessionListVo vo = toSessionListVo(pb_imGetSessionListRsp);
                Callback.CallbackInfo<SessionListVo> ci = new Callback.CallbackInfo<SessionListVo>();
                ci.data = vo;
                callback.deliver(ci);
            }
        }.send((short) 4, ProtocolCodes.GET_SESSION_LIST, callback);
    }


    /**
     * Fetches group member status in the background and delivers the PB_ImGetGroupUserStatusResult
     * list as dataList without conversion; toGroupUserStatusVo turns one entry into a
     * GroupMemberStatusVo when the caller needs it.
     */
    public void getGroupUserStatus(final PB_ImGetGroupUserStatusReq req, final Callback callback){
        new AsyncJob() {
            @Override
            public void run() {
                new ProtoRequest2<PB_ImGetGroupUserStatusRsp>() {
                    @Override
                    public Message buildRequest() {
                        return req;
                    }
                    @Override
                    public void onResponse(PB_ImGetGroupUserStatusRsp pb_imGetGroupUserStatusRsp) throws IOException {
                        List<PB_ImGetGroupUserStatusResult> resultList = pb_imGetGroupUserStatusRsp.results;
                        Callback.CallbackInfo<PB_ImGetGroupUserStatusResult> ci = new Callback.CallbackInfo();
                        ci.dataList = resultList;
                        callback.deliver(ci);
                    }
                }.send((short) 4, ProtocolCodes.GET_GROUP_USER_STATUS, callback);
            }
        }.enqueue(callback);
    }


    /**
     * Builds the legacy PB_Content form of one content item; sendUserMessage calls it for CT_BB
     * items. Text, picture, video, location, voice and four link-style types have cases. Null
     * input, a null type, missing voice bytes, an empty location or text, and every other type
     * give null, while a SYSTEM item gives a PB_Content with no type or payload set.
     */
    public static PB_Content toPbContent(IMChatContent imChatContent) {
        PB_Content pbImContent = null;
        if (imChatContent == null) {
            AppLogger.info(logTag, "imChatContent is null ");
            return pbImContent;
        }

        IMContentType type = imChatContent.contentType;
        if (type == null) {
            AppLogger.info(logTag, "imChatContent type is null ");
            return pbImContent;
        }

        pbImContent = new PB_Content();

        if (null != imChatContent.contentType) {
            switch (imChatContent.contentType) {
                case SYSTEM:
                    break;
                case TXT:
                    PB_ContentTxt pbContentTxt = new PB_ContentTxt();
                    String txtContent = imChatContent.text;
                    // Emoji spans in the text are turned back into emoji names before sending;
                    // fillChatContent applies EmojiJsonLoader.toEmojiMarkup to received text for
                    // the opposite direction.
                    txtContent = EmojiReplyParser.spansToEmojiNames(txtContent, MoaApplication.getInstance2());
                    pbContentTxt.txt = txtContent;
                    pbImContent.txt = pbContentTxt;
                    pbImContent.type = PB_ContentType.TXT;
                    break;
                case PICTURE:
                    // Picture bytes are not read from the files directly: both bitmaps are loaded
                    // by path through the application's image cache and re-encoded with
                    // BitmapUtils.bitmap2Bytes, so what is sent depends on that encoding. A part
                    // whose bytes come back null is left unset while the other part is still sent.
                    BitmapLoader imageLoader = MoaApplication.getInstance2().getImageCache();
                    PB_ContentPicture pbContentPicture = new PB_ContentPicture();

                    byte[] thumbBytes = BitmapUtils.bitmap2Bytes(imageLoader.loadBitmap(imChatContent.thumbPicturePath));
                    if (null != thumbBytes) {
                        pbContentPicture.thumb = ByteString.of(thumbBytes);
                    }
                    byte[] originalPictureBytes = BitmapUtils.bitmap2Bytes(imageLoader.loadBitmap(imChatContent.originalPicturePath));
                    if (null != originalPictureBytes) {
                        pbContentPicture.original = ByteString.of(originalPictureBytes);
                    }
                    pbContentPicture.hash = imChatContent.attachHashCode;

                    pbImContent.picture = pbContentPicture;
                    pbImContent.type = PB_ContentType.PICTURE;
                    break;
                case VIDEO:
                    PB_ContentVideo pbContentVideo = new PB_ContentVideo();
                    pbContentVideo.data = ByteString.of(imChatContent.videoBytes);

                    pbImContent.video = pbContentVideo;
                    pbImContent.type = PB_ContentType.VIDEO;
                    break;
                case LOCATION:
                    PB_ContentLocation pbContentLocation = new PB_ContentLocation();
                    // The location string is sent as its bytes in the platform charset and
                    // fillChatContent decodes it the same way, so the text round-trips unchanged
                    // on Android, where that charset is UTF-8.
                    String location = imChatContent.location;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    ByteString locBS = ByteString.of(location.getBytes());
                    pbContentLocation.data = locBS;

                    pbImContent.location = pbContentLocation;
                    pbImContent.type = PB_ContentType.LOCATION;
                    break;
                case VOICE:
                    PB_ContentVoice pbContentVoice = new PB_ContentVoice();
                    // Voice needs its bytes; without them the whole content becomes null even
                    // though the duration was already copied.
                    pbContentVoice.time = imChatContent.voiceTime;

                    byte[] voiceBytes = imChatContent.voiceBytes;
                    if (null != voiceBytes) {
                        pbContentVoice.data = ByteString.of(voiceBytes);
                    } else {
                        return null;
                    }

                    pbImContent.voice = pbContentVoice;
                    pbImContent.type = PB_ContentType.VOICE;
                    break;
                // The link, card, sign-in and notice types reuse PB_ContentLocation as a plain
                // byte container for their text and differ only in PB type: CT_USER_6, CT_USER_4,
                // CT_USER_SIGNIN and CT_USER_NOTICE. fillChatContent maps those four PB types back
                // to the same IMContentType values.
                case CT_USER_LINK:
                    pbContentLocation = new PB_ContentLocation();
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    locBS = ByteString.of(location.getBytes());
                    pbContentLocation.data = locBS;

                    pbImContent.location = pbContentLocation;
                    pbImContent.type = PB_ContentType.CT_USER_6;
                    break;
                case CT_USER_CARD:
                    pbContentLocation = new PB_ContentLocation();
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    locBS = ByteString.of(location.getBytes());
                    pbContentLocation.data = locBS;

                    pbImContent.location = pbContentLocation;
                    pbImContent.type = PB_ContentType.CT_USER_4;
                    break;
                case CT_USER_SIGN:
                    pbContentLocation = new PB_ContentLocation();
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    locBS = ByteString.of(location.getBytes());
                    pbContentLocation.data = locBS;

                    pbImContent.location = pbContentLocation;
                    pbImContent.type = PB_ContentType.CT_USER_SIGNIN;
                    break;
                case CT_USER_NOTICE:
                    pbContentLocation = new PB_ContentLocation();
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    locBS = ByteString.of(location.getBytes());
                    pbContentLocation.data = locBS;
                    pbImContent.location = pbContentLocation;
                    pbImContent.type = PB_ContentType.CT_USER_NOTICE;
                    break;
                default:
                    pbImContent = null;
                    AppLogger.info(logTag, "imChatContent.Type is undefine");
                    break;
            }
        }

        return pbImContent;
    }

    /**
     * Builds the attachment form used by most outgoing messages. Each case fills type, typeinfo
     * (an ASCII tag naming the content), value and size; picture, video, cloud disk and file use
     * type 10000 and the rest 10001. The tag is what fillContentFromAttachment later passes to
     * ImJsonParser.parseContentType to recover the content type. Null input or a null type gives
     * null, and types without a case go to ImAttachmentUtils.toAttachment.
     */
    public static PB_Attachment toPbAttachment(IMChatContent imChatContent) {
        PB_Attachment attachment = null;
        if (imChatContent == null) {
            AppLogger.info(logTag, "imChatContent is null ");
            return attachment;
        }

        IMContentType type = imChatContent.contentType;

        if (type == null) {
            AppLogger.info(logTag, "imChatContent type is null ");
            return attachment;
        }

        attachment = new PB_Attachment();

        if (null != imChatContent.contentType) {
            switch (imChatContent.contentType) {
                // A SYSTEM item yields an attachment with no field set rather than null.
                case SYSTEM:
                    break;
                case TXT:
                    // Order matters here: the text is converted to emoji names first, but the
                    // @-mention positions are computed from the original span text, and the @ text
                    // is converted separately afterwards. The whole ImText object is then sent as
                    // JSON, with size set to that JSON's byte length, so a 13-byte JSON string
                    // gives size 13.
                    ImJsonParser.ImText text = new ImJsonParser.ImText();
                    String txtContent = imChatContent.text;
                    txtContent = EmojiReplyParser.spansToEmojiNames(txtContent, MoaApplication.getInstance2());
                    text.setText(txtContent);

                    //@人
                    text.setAtContactPosArrayList(imChatContent.atContactPosArrayList, imChatContent.text);
                    if (!TextUtils.isEmpty(text.atText)) {
                        text.atText = EmojiReplyParser.spansToEmojiNames(text.atText, MoaApplication.getInstance2());
                    }

                    Gson gson = new Gson();

                    attachment.type = 10001; //json
                    attachment.typeinfo = ByteString.of("text".getBytes());
                    String json = gson.toJson(text);
                    attachment.value = ByteString.of(json.getBytes());
                    attachment.size = (long) json.getBytes().length;
                    break;
                case PICTURE:
                    // If the item's text already holds picture JSON it is reused as is; otherwise,
                    // or when the text is not valid JSON, a fresh ImPictureOrFile is built from
                    // attachHashCode and contentSize. size is contentSize, not the JSON length.
                    ImJsonParser.ImPictureOrFile im_pic = null;
                    try {
                        im_pic = !TextUtils.isEmpty(imChatContent.text) ? new Gson().fromJson(imChatContent.text, ImJsonParser.ImPictureOrFile.class) : null;
                    } catch (JsonSyntaxException ce) {
                        im_pic = null;
                    }

                    if (null == im_pic) {
                        im_pic = new ImJsonParser.ImPictureOrFile();
                        im_pic.setFileKey(imChatContent.attachHashCode);
                        im_pic.setSize(imChatContent.contentSize);
                    }

                    attachment.type = 10000;
                    attachment.typeinfo = ByteString.of("picture".getBytes());
                    attachment.value = ByteString.of(new Gson().toJson(im_pic).getBytes());
                    attachment.size = imChatContent.contentSize;
                    break;
                case VIDEO:
                    // Video is sent as JSON holding only the file key and size, under the tag
                    // media; the video bytes themselves are not included.
                    ImJsonParser.ImVoiceOrMedia im_media = new ImJsonParser.ImVoiceOrMedia();
                    im_media.setFileKey(imChatContent.attachHashCode);
                    im_media.setSize(imChatContent.contentSize);

                    attachment.typeinfo = ByteString.of("media".getBytes());
                    attachment.value = ByteString.of(new Gson().toJson(im_media));
                    attachment.type = 10000;
                    attachment.value = ByteString.of(new Gson().toJson(im_media).getBytes());
                    attachment.size = imChatContent.contentSize;
                    break;
                case LOCATION:
                    // The location string is expected as longitude,latitude,address and is split
                    // on every comma. Fewer than three parts makes the whole attachment null;
                    // extra parts are dropped, so "116.3,39.9,Gate A,North" sends the address
                    // "Gate A". fillContentFromAttachment rebuilds the same comma form on receipt.
                    String location = imChatContent.location;
                    String[] temp = location.split(",");
                    if (temp.length >= 3) {
                        ImJsonParser.ImLocation im_location = new ImJsonParser.ImLocation();
                        im_location.setLongitude(temp[0]);
                        im_location.setLatitude(temp[1]);
                        im_location.setAddress(temp[2]);

                        attachment.typeinfo = ByteString.of("location".getBytes());
                        json = new Gson().toJson(im_location);
                        attachment.type = 10001;
                        attachment.value = ByteString.of(json.getBytes());
                        attachment.size = (long) json.getBytes().length;
                    } else {
                        attachment = null;
                    }
                    break;
                case VOICE:
                    // Voice bytes come from voiceBytes when present, otherwise from the file at
                    // the voice path; if neither yields bytes the buffer stays unset and size
                    // stays 0. The bytes travel Base64-encoded inside the JSON while size is the
                    // raw byte count, so a 3000-byte clip reports size 3000 although its Base64
                    // text is 4000 characters plus the line breaks Base64.DEFAULT inserts.
                    int buffer_size = 0;
                    ImJsonParser.ImVoiceOrMedia im_voice = new ImJsonParser.ImVoiceOrMedia();
                    im_voice.setFileKey(imChatContent.attachHashCode);
                    im_voice.setSize(imChatContent.contentSize);
                    if (null != imChatContent.voiceBytes) {
                        buffer_size = imChatContent.voiceBytes.length;
                        im_voice.setBuffer(new String(Base64.encode(imChatContent.voiceBytes, Base64.DEFAULT)));
                    } else {
                        // When voiceBytes is null the voice path must be non-null, since it goes
                        // straight into the File constructor.
                        File voiceFile = new File(imChatContent.voice);
                        if (null != voiceFile && voiceFile.exists()) {
                            byte[] voiceBytes = FileUtils2.readBytes(voiceFile);
                            buffer_size = voiceBytes != null ? voiceBytes.length : 0;
                            im_voice.setBuffer(new String(Base64.encode(voiceBytes, Base64.DEFAULT)));
                        }
                    }
                    // voiceTime is narrowed to int by way of its decimal string, so a value
                    // outside the int range throws NumberFormatException instead of wrapping.
                    im_voice.setLength(Integer.parseInt("" +imChatContent.voiceTime));

                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("voice".getBytes());
                    attachment.value = ByteString.of(new Gson().toJson(im_voice).getBytes());
                    attachment.size = (long) buffer_size;
                    // The log shows contentSize in whole kilobytes by integer division, so 1500
                    // bytes logs as 1.
                    Log.i(logTag, "voice length:" + imChatContent.contentSize/1024);
                    break;
                // These five types send their text verbatim and return null for the whole
                // attachment when the text is null or empty. size counts bytes, not characters, so
                // three characters that take three bytes each in UTF-8 report size 9.
                case CT_USER_LINK:
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }

                    attachment.typeinfo = ByteString.of("link".getBytes());
                    attachment.value = ByteString.of(location.getBytes());
                    attachment.type = 10001;
                    attachment.size = (long) location.getBytes().length;
                    break;
                case CT_USER_CARD:
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    attachment.typeinfo = ByteString.of("card".getBytes());
                    attachment.value = ByteString.of(location.getBytes());
                    attachment.type = 10001;
                    attachment.size = (long) location.getBytes().length;
                    break;
                case CT_USER_SIGN:
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    attachment.typeinfo = ByteString.of("signin".getBytes());
                    attachment.value = ByteString.of(location.getBytes());
                    attachment.type = 10001;
                    attachment.size = (long) location.getBytes().length;
                    break;
                case CT_USER_NOTICE:
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    attachment.typeinfo = ByteString.of("notice".getBytes());
                    attachment.value = ByteString.of(location.getBytes());
                    attachment.type = 10001;
                    attachment.size = (long) location.getBytes().length;
                    break;
                case CT_WORKATTENDANCE:
                    location = imChatContent.text;
                    if(TextUtils.isEmpty(location)){
                        AppLogger.info(logTag, "imChatContent.location is null ");
                        return null;
                    }
                    attachment.typeinfo = ByteString.of("workAttendance".getBytes());
                    attachment.value = ByteString.of(location.getBytes());
                    attachment.type = 10001;
                    attachment.size = (long) location.getBytes().length;
                    break;
                // From here on the text is sent verbatim under a type-specific tag with no
                // emptiness check, so these types require non-null text. CLOUD_DISK is the only
                // one of them that uses type 10000.
                case NOTE:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("note".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case NOTIFY_REPLY:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("notify".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case PROCESS:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("process".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case THIRD_APP_AUDIT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("appAccess".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case TIPS:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("tips".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case CUSTOMER:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("customer".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case LEGWRK:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("legWork".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case GUIDELIST:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("guideList".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case WRKREPORT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("workReport".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case COMMON_REPLY:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("commonReply".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case STATISTICS:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("statistics".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case CLOUD_DISK:
                    attachment.type = 10000;
                    attachment.typeinfo = ByteString.of("cloudDisk".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case SCHEDULE:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("scheduleRemind".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case COM_RECORD:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("communication".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case CA:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("customerAnalysis".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case RECEIPT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("receipt".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                // File messages carry the FileHashEntity JSON unchanged as value; its name is also
                // copied into attachment.name when the JSON parses, and fillContentFromAttachment
                // writes a non-empty attachment name back into the JSON on receipt. size is the
                // JSON length, not the file size.
                case FILE:
                    AppLogger.info(logTag, "发送文件im消息:" + imChatContent.text);
                    ImJsonParser.FileHashEntity entity = GsonUtils.parseJsonWithGson(new Gson(), imChatContent.text, ImJsonParser.FileHashEntity.class);
                    if (entity != null) attachment.name = entity.name;
                    attachment.type = 10000;
                    attachment.typeinfo = ByteString.of("file".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case BIRTHDAY_BLESS:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("birthbless".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case BUY_PRO:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("buyPro".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case BUY_PRO_USER_CNT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("proUserCnt".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case CRM_CONTRACT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("crm_contract".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case PUBLIC_SEA:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("public_sea".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case WORK_TRACK:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("workTrack".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                case CRM_PRODUCT:
                    attachment.type = 10001;
                    attachment.typeinfo = ByteString.of("productDetail".getBytes());
                    attachment.value = ByteString.of(imChatContent.text.getBytes());
                    attachment.size = (long) imChatContent.text.getBytes().length;
                    break;
                default:
                    // Types with no case above go to ImAttachmentUtils.toAttachment together with
                    // the prepared empty attachment, and whatever it returns, null included, is
                    // returned.
                    attachment = ImAttachmentUtils.toAttachment(imChatContent, attachment);
            }
        }

        return attachment;
    }

    /**
     * Fills an IMChatContent from the legacy PB_Content form. Most cases copy content_id and
     * content_size when present and set contentType last, so VIDEO, an unknown type or an early
     * return leaves contentType null, and toUserChatMessage and toGroupChatMessage then drop the
     * item. The system, text, picture, voice, location and CT_BB cases read their sub-message
     * without a null check, while the link-style cases tolerate a missing location container.
     */
    public static void fillChatContent(PB_Content pbImContent, IMChatContent imChatContent) {
        if (pbImContent == null) {
            AppLogger.info(logTag, "imChatContent is null ");
            return;
        }

        PB_ContentType type = pbImContent.type;

        if (type == null) {
            AppLogger.info(logTag, "imChatContent.contentType is null ");
            return;
        }

        switch (pbImContent.type) {
            case SYSTEM:
                PB_ContentSystem pbContentSystem = pbImContent.sys;

                // System payloads are flattened into parallel pids and names lists, one entry per
                // PB_SysUserInfo in order. Only four SystemMsgType values map to a systemMsgType;
                // any other leaves it unset, while contentType still becomes SYSTEM.
                SystemMsgType systemMsgType = pbContentSystem.type;
                List<PB_SysUserInfo> sysUserInfoList = pbContentSystem.infos;

                List<Long> pids = new ArrayList<Long>();
                List<String> names = new ArrayList<String>();

                if (null != sysUserInfoList) {
                    for (PB_SysUserInfo userInfo : sysUserInfoList) {
                        pids.add(userInfo.pid);
                        names.add(userInfo.name);
                    }
                }

                if (null != systemMsgType) {
                    switch (systemMsgType) {
                        case ADD_GROUP_MEMBERS:
                            imChatContent.systemMsgType = IMChatContent.ChatContentType.ADD_GROUP_MEMBERS;
                            break;
                        case CHANGE_GROUP_OWNER:
                            imChatContent.systemMsgType = IMChatContent.ChatContentType.CHANGE_GROUP_OWNER;
                            break;
                        case DEL_GROUP_MEMBERS:
                            imChatContent.systemMsgType = IMChatContent.ChatContentType.DEL_GROUP_MEMBERS;
                            break;
                        case DESTROY_GROUP:
                            imChatContent.systemMsgType = IMChatContent.ChatContentType.DESTROY_GROUP;
                            break;
                        default:
                            break;
                    }
                }

                imChatContent.pids = pids;
                imChatContent.names = names;
                imChatContent.contentType = IMContentType.SYSTEM;
                break;
            case TXT:
                PB_ContentTxt pbContentTxt = pbImContent.txt;
                String txt = pbContentTxt.txt;
                // Emoji names in received text become markup again, reversing the
                // spansToEmojiNames step in toPbContent.
                txt = EmojiJsonLoader.toEmojiMarkup(txt);
                imChatContent.text = txt;
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                if(pbImContent.content_size!=null)
                    imChatContent.contentSize = pbImContent.content_size;
                imChatContent.contentType = IMContentType.TXT;
                break;
            case PICTURE:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                if(pbImContent.content_size!=null)
                    imChatContent.contentSize = pbImContent.content_size;
                // Thumbnail and original arrive as raw bytes and are stored as byte arrays;
                // nothing is decoded into bitmaps here.
                PB_ContentPicture pbContentPicture = pbImContent.picture;
                ByteString bs = pbContentPicture.thumb;

                if (null != bs) {
                    byte[] tGif = bs.toByteArray();
                    imChatContent.thumbPictureBytes = tGif;
                }

                bs = pbContentPicture.original;
                if (null != bs) {
                    byte[] oGif = bs.toByteArray();
                    imChatContent.originalPictureBytes = oGif;
                }
                imChatContent.contentType = IMContentType.PICTURE;
                String hash = pbContentPicture.hash;
                if (hash != null) {
                    imChatContent.attachHashCode = hash;
                }
                break;
            case VOICE:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                if(pbImContent.content_size!=null)
                    imChatContent.contentSize = pbImContent.content_size;
                // Duration and bytes are copied together; contentType becomes VOICE only when the
                // byte array is non-null.
                PB_ContentVoice pbContentVoice = pbImContent.voice;
                long voiceTime = pbContentVoice.time;
                bs = pbContentVoice.data;
                byte[] voiceBytes = bs.toByteArray();
                imChatContent.voiceTime = voiceTime;
                if (null != voiceBytes) {
                    imChatContent.voiceBytes = voiceBytes;
                    imChatContent.contentType = IMContentType.VOICE;
                }
                break;
            case VIDEO:
                break;
            case LOCATION:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                if(pbImContent.content_size!=null)
                    imChatContent.contentSize = pbImContent.content_size;
                PB_ContentLocation pbContentLocation = pbImContent.location;
                bs = pbContentLocation.data;
                byte[] locationBytes = bs.toByteArray();

                // Bytes are decoded with the platform charset, matching how toPbContent encoded
                // the location string.
                String locationStr = new String(locationBytes);
                imChatContent.location = locationStr;
                imChatContent.contentType = IMContentType.LOCATION;
                break;
            case CT_BB:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                if(pbImContent.content_size!=null)
                    imChatContent.contentSize = pbImContent.content_size;
                // CT_BB keeps the user payload as opaque bytes inside a ContentUserData; nothing
                // here interprets them.
                ByteString userByteString = pbImContent.user.data;

                IMChatContent.ContentUserData userData = new IMChatContent.ContentUserData();
                userData.setData(userByteString.toByteArray());
                imChatContent.contentUser = userData;
                imChatContent.contentType = IMContentType.CT_BB;
                break;
            // Reverse of the toPbContent mapping: the text stored in the location container
            // becomes text again and CT_USER_6 maps to CT_USER_LINK. A missing container or data
            // leaves text unset but still sets the type.
            case CT_USER_6:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                PB_ContentLocation pbContentLocation6 = pbImContent.location;
                if(pbContentLocation6 != null) {
                    ByteString bb = pbContentLocation6.data;
                    if (bb != null) {
                        imChatContent.text = new String(bb.toByteArray());
                    }
                }
                imChatContent.contentType = IMContentType.CT_USER_LINK;
                break;
            // CT_USER_4 maps back to CT_USER_CARD with the same handling.
            case CT_USER_4:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                PB_ContentLocation pbContentLocation4 = pbImContent.location;
                if(pbContentLocation4 != null) {
                    ByteString bb = pbContentLocation4.data;
                    if (bb != null) {
                        imChatContent.text = new String(bb.toByteArray());
                    }
                }
                imChatContent.contentType = IMContentType.CT_USER_CARD;
                break;
            // CT_USER_SIGNIN maps back to CT_USER_SIGN; unlike the neighbouring cases it does not
            // copy content_id.
            case CT_USER_SIGNIN:
                PB_ContentLocation pbContentLocationSg = pbImContent.location;
                if(pbContentLocationSg != null) {
                    ByteString bb = pbContentLocationSg.data;
                    if (bb != null) {
                        imChatContent.text = new String(bb.toByteArray());
                    }
                }
                imChatContent.contentType = IMContentType.CT_USER_SIGN;
                break;
            case CT_USER_NOTICE:
                if(pbImContent.content_id!=null)
                    imChatContent.contentId = pbImContent.content_id;
                PB_ContentLocation pbContentLocationNT = pbImContent.location;
                if(pbContentLocationNT != null) {
                    ByteString bb = pbContentLocationNT.data;
                    if (bb != null) {
                        imChatContent.text = new String(bb.toByteArray());
                    }
                }
                imChatContent.contentType = IMContentType.CT_USER_NOTICE;
                break;
            default:
                break;
        }

    }

    /**
     * Converts one received direct message. It returns null when msg_id or from_pid is missing or
     * not positive, when to_pid is missing or 0, or when no current user id is known. The sender
     * comes from ContactCache or is a placeholder Contact built from from_pid and from_name. The
     * result is marked unread and SUCCESS, and its msgServerId and orderBy both take the server
     * message id.
     */
    public static IMUserChatMessage toUserChatMessage(PB_ImUserMessage pbImUserMsg) {
        IMUserChatMessage imUserChatMessage = null;
        imUserChatMessage = new IMUserChatMessage();

        if (pbImUserMsg == null) {
            AppLogger.info(logTag, "jniPBImSyncUserMsgToIMUserChatMessage: pbImUserMessage is null ");
            return null;
        }

        Long msgId = pbImUserMsg.msg_id;
        if (null == msgId || msgId <= 0) {
            AppLogger.info(logTag, "jniPBImSyncUserMsgToIMUserChatMessage: msgId is 0 or less than 0 ");
            return null;
        }

        imUserChatMessage.msgServerId = msgId;
        imUserChatMessage.orderBy = msgId;

        Long fromPid = pbImUserMsg.from_pid;
        if (fromPid == null || fromPid <= 0) {
            AppLogger.info(logTag, "jniPBImSyncUserMsgToIMUserChatMessage: fromPid is 0 or less than 0 ");
            return null;
        }

        Contact contact = ContactCache.findContact(fromPid);
        if (null != contact) {
            imUserChatMessage.from = contact;
        } else {
            contact = new Contact();
            contact.serverId = fromPid;
            contact.name = pbImUserMsg.from_name;
            imUserChatMessage.from = contact;
        }

        // to_pid and a nonzero current user id are both required because the next step compares
        // them: when they match, the recipient is the current contact, otherwise a cached or
        // id-only Contact.
        Long toPid = pbImUserMsg.to_pid;
        long uid = MoaApplication.getInstance2().getCurrentUserId();
        if (toPid == null || toPid.longValue() == 0
                || uid == 0) {
            AppLogger.info(logTag, "pbImUserMessage.toPid = " + toPid);
            return null;
        }

        if (uid != toPid.longValue()) {
            contact = ContactCache.findContact(toPid);
            if (null != contact) {
                imUserChatMessage.to = contact;
            } else {
                contact = new Contact();
                contact.serverId = toPid;
                imUserChatMessage.to = contact;
            }
        } else {
            imUserChatMessage.to = MoaApplication.getInstance2().getCurrentContact();
        }

        Long sendToSId = pbImUserMsg.client_msg_id;
        // client_msg_id is kept only for messages sent by the current user, matching the value
        // sendUserMessage put there; for anyone else's message sendToServerId keeps its default.
        if (sendToSId != null && fromPid.longValue() == MoaApplication.getInstance2().getCurrentUserId()) {
            imUserChatMessage.sendToServerId = sendToSId;
        }

        Long arriveTime = pbImUserMsg.arrivetime;
        // An arrivetime of 10000 or less, or none at all, is not taken as a server timestamp and
        // the local clock is used instead; for example 0 gives System.currentTimeMillis() at
        // conversion time.
        if (arriveTime != null && arriveTime > 10000) {
            imUserChatMessage.setCreatedTime(arriveTime);
        } else {
            AppLogger.info(logTag, "arriveTime is error, not server time");
            imUserChatMessage.setCreatedTime(System.currentTimeMillis());
        }

        imUserChatMessage.isRead = false;

        IMChatContent imChatContent = null;

        List<IMChatContent> imChatContents = new ArrayList<IMChatContent>();
        List<PB_Content> pbImContents = pbImUserMsg.contents;
        List<PB_Attachment> pbImAtts = pbImUserMsg.atts;

        // Attachments take priority: when atts has any entry the legacy contents list is ignored,
        // even if it is non-empty. toGroupChatMessage uses the opposite priority.
        if (null != pbImAtts && pbImAtts.size() > 0) {
            for (PB_Attachment att : pbImAtts) {
                imChatContent = new IMChatContent();
                fillContentFromAttachment(att, imChatContent, imUserChatMessage);
                if (imChatContent != null && imChatContent.contentType != null) {
                    imChatContents.add(imChatContent);
                }
                // Each item overwrites the message-level type, so the last item decides it, while
                // txtContent is only updated by TXT or SCHEDULE_REMIND items. With items TXT then
                // PICTURE the message type is PICTURE and txtContent keeps the TXT text. An item
                // whose type stays null is left out of contents, yet its null type is still passed
                // to setContentType.
                imUserChatMessage.setContentType(imChatContent.contentType);
                if (imChatContent.contentType == IMContentType.TXT) {
                    imUserChatMessage.setTxtContent(imChatContent.text);
                } else if (imChatContent.contentType == IMContentType.SCHEDULE_REMIND) {
                    imUserChatMessage.setTxtContent(imChatContent.text);
                }
                // Voice from someone else gets a voiceRead flag in jsonExtension: false when
                // voiceTime is positive, true otherwise, so a voice item whose payload failed to
                // parse (voiceTime 0) counts as read. This replaces any jsonExtension set while
                // filling the item, such as TXT JSON. The current user's own voice messages get no
                // flag.
                if (imChatContent.contentType == IMContentType.VOICE) {//给语言未读状态
                    long myUid = MoaApplication.getInstance2().getCurrentUserId();
                    if (imUserChatMessage.from != null && myUid != 0 && imUserChatMessage.from.serverId != myUid) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("voiceRead", imChatContent.voiceTime > 0 ? false : true);
                            imUserChatMessage.jsonExtension = json.toString();
                        } catch (Exception e) {
                            AppLogger.logException(logTag, e);
                        }
                    }
                }
            }
        } else if (null != pbImContents) {
            // Legacy contents path, with the same per-item rules as the attachment loop above but
            // filled through fillChatContent.
            for (PB_Content pbImContent : pbImContents) {
                imChatContent = new IMChatContent();
                fillChatContent(pbImContent, imChatContent);
                if (imChatContent != null && imChatContent.contentType != null) {
                    imChatContents.add(imChatContent);
                }
                imUserChatMessage.setContentType(imChatContent.contentType);
                if (imChatContent.contentType == IMContentType.TXT) {
                    imUserChatMessage.setTxtContent(imChatContent.text);
                } else if (imChatContent.contentType == IMContentType.SCHEDULE_REMIND) {
                    imUserChatMessage.setTxtContent(imChatContent.text);
                }
                if (imChatContent.contentType == IMContentType.VOICE) {//给语言未读状态
                    long myUid = MoaApplication.getInstance2().getCurrentUserId();
                    if (imUserChatMessage.from != null && myUid != 0 && imUserChatMessage.from.serverId != myUid) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("voiceRead", imChatContent.voiceTime > 0 ? false : true);
                            imUserChatMessage.jsonExtension = json.toString();
                        } catch (Exception e) {
                            AppLogger.logException(logTag, e);
                        }
                    }
                }
            }
        }

        // Everything converted from the server is marked as sent successfully.
        imUserChatMessage.contents = imChatContents;
        imUserChatMessage.sendStatus = SendStatus.SUCCESS;

        // Device ids and associate_id are copied only when present, leaving the model's defaults
        // otherwise.
        Long fromDid = pbImUserMsg.from_did;
        if (null != fromDid) {
            imUserChatMessage.fromDid = fromDid;
        }

        Long toDid = pbImUserMsg.to_did;
        if (null != toDid) {
            imUserChatMessage.toDid = toDid;
        }

        Long associateId = pbImUserMsg.associate_id;
        if (null != associateId) {
            imUserChatMessage.associateId = associateId;
        }

        return imUserChatMessage;
    }

    /**
     * Fills one IMChatContent from a received direct-message attachment. The typeinfo tag is
     * parsed by ImJsonParser.parseContentType and value is read as a string in the platform
     * charset. A null attachment, a null tag or an unrecognised tag returns early with contentType
     * still null, which makes the caller drop the item.
     */
    public static void fillContentFromAttachment(PB_Attachment pbImAtt, IMChatContent imChatContent, IMBaseChatMessage msg) {
        if (pbImAtt == null) {
            AppLogger.info(logTag, "imChatContent is null ");
            return;
        }


        if (pbImAtt.typeinfo == null) {
            AppLogger.info(logTag, "imChatContent.contentType is null ");
            return;
        }
        // An attachment type of 30000 or 30001 sets isDelete to YES and serverDeleted on the
        // message, yet the content below is still parsed so the item keeps its type.
        if (pbImAtt.type != null && (pbImAtt.type == 30000 || pbImAtt.type == 30001)) {
            msg.isDelete = IsDelete.YES;
            msg.serverDeleted = true;
        }

        String attValue = new String(pbImAtt.value.toByteArray());
        String attTypeInfo = new String(pbImAtt.typeinfo.toByteArray());
        IMContentType type = ImJsonParser.parseContentType(attTypeInfo);
        if (type == null) return;
        switch (type) {
            // TXT values are ImText JSON; after a successful parse the raw JSON is kept as
            // jsonExtension so the @-mention data stays with the message. When parsing fails the
            // value is shown as plain text, so a value of hello becomes the text hello and
            // jsonExtension is left alone.
            case TXT:
                ImJsonParser.ImText imText = null;
                try {
                    imText = new Gson().fromJson(attValue, ImJsonParser.ImText.class);
                    if (msg != null) msg.jsonExtension = attValue;
                } catch (JsonSyntaxException e) {
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }

                imChatContent.contentType = IMContentType.TXT;

                if (null != imText) {
                    imChatContent.text = EmojiJsonLoader.toEmojiMarkup(imText.getText());
                } else {
                    //碎语，其他兼容
                    imChatContent.text = EmojiJsonLoader.toEmojiMarkup(attValue);
                }
                break;
            // A picture value that is not valid picture JSON falls back to a TXT item showing the
            // raw value; on success the JSON itself is kept as text and its size and file key are
            // copied out.
            case PICTURE:
                ImJsonParser.ImPictureOrFile imPic = null;
                try {
                    imPic = new Gson().fromJson(attValue, ImJsonParser.ImPictureOrFile.class);
                } catch (JsonSyntaxException e) {
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }

                if (imPic != null) {
                    imChatContent.contentType = IMContentType.PICTURE;
                    imChatContent.contentSize = imPic.size;
                    imChatContent.attachHashCode = imPic.fileKey;
                    imChatContent.text = attValue;
                } else {
                    imChatContent.contentType = IMContentType.TXT;

                    //碎语，其他兼容
                    String txt = EmojiJsonLoader.toEmojiMarkup(attValue);
                    imChatContent.text = txt;
                }


                break;
            // VIDEO and CT_BB attachments are recognised but set nothing, so contentType stays
            // null and the caller drops them.
            case VIDEO:
                break;
            // The FileHashEntity JSON is re-serialized with the attachment name replacing the JSON
            // name whenever the attachment carries one. Any exception keeps the raw value as text
            // instead; either way the type is FILE.
            case FILE:
                try{
                    Gson gson2 = new Gson();
                    ImJsonParser.FileHashEntity fileHashEntity = gson2.fromJson(attValue, ImJsonParser.FileHashEntity.class);
                    if(!TextUtils.isEmpty(pbImAtt.name)){
                        fileHashEntity.name = pbImAtt.name;
                    }
                    String path = gson2.toJson(fileHashEntity);
                    imChatContent.text = path;
                }catch(Exception e){
                    imChatContent.text = attValue;
                    AppLogger.info(logTag, "收到web发的im消息:" + pbImAtt.name + " json:" + attValue);
                }
                imChatContent.contentType = IMContentType.FILE;
                break;
            // The JSON is rebuilt into the longitude,latitude,address string that toPbAttachment
            // splits, for example 116.3,39.9,Gate A. If anything fails the placeholder 0,0
            // followed by a comma and a space is stored and the type is still LOCATION.
            case LOCATION:
                try {
                    ImJsonParser.ImLocation location = new Gson().fromJson(attValue, ImJsonParser.ImLocation.class);
                    imChatContent.location = location.getLongitude() + "," + location.getLatitude() + "," + location.getAddress();
                    imChatContent.contentType = IMContentType.LOCATION;
                } catch (Exception ce) {
                    AppLogger.info(logTag, "json:" + attValue + "  /n msg:" + msg + Log.getStackTraceString(ce));
                    imChatContent.location = "0,0, ";
                    imChatContent.contentType = IMContentType.LOCATION;
                }
                break;
            // Voice bytes are decoded from the Base64 buffer. On any failure every voice field is
            // reset to empty values and the type stays VOICE, so the item is kept with no playable
            // data and voiceTime 0.
            case VOICE:
                try {
                    ImJsonParser.ImVoiceOrMedia voice = new Gson().fromJson(attValue, ImJsonParser.ImVoiceOrMedia.class);
                    imChatContent.attachHashCode = voice.getFileKey();
                    imChatContent.contentSize = voice.getSize();
                    imChatContent.contentType = IMContentType.VOICE;
                    imChatContent.voiceBytes = Base64.decode(voice.getBuffer(), Base64.DEFAULT);
                    imChatContent.voiceTime = voice.getLength();
                } catch (Exception ce) {
                    AppLogger.info(logTag, "json:" + attValue + "  /n msg:" + msg + Log.getStackTraceString(ce));
                    imChatContent.attachHashCode = null;
                    imChatContent.contentSize = 0;
                    imChatContent.contentType = IMContentType.VOICE;
                    imChatContent.voiceBytes = null;
                    imChatContent.voiceTime = 0;
                }
                break;
            case CT_BB:
                break;
            case CT_USER_LINK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_LINK;
                break;
            case CT_USER_CARD:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_CARD;
                break;
            case CT_USER_SIGN:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_SIGN;
                break;
            case CT_USER_NOTICE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_NOTICE;
                break;
            case CT_WORKATTENDANCE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_WORKATTENDANCE;
                break;
            case NOTE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.NOTE;
                break;
            case NOTIFY_REPLY:
                imChatContent.text = EmojiJsonLoader.toEmojiMarkup(attValue);
                imChatContent.contentType = IMContentType.NOTIFY_REPLY;
                break;
            case PROCESS:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PROCESS;
                break;
            case CUSTOMER:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CUSTOMER;
                break;
            case LEGWRK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.LEGWRK;
                break;
            case GUIDELIST:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.GUIDELIST;
                break;
            case THIRD_APP_AUDIT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.THIRD_APP_AUDIT;
                break;
            case TIPS:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.TIPS;
                break;
            case BUY_PRO:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.BUY_PRO;
                break;
            case BUY_PRO_USER_CNT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.BUY_PRO_USER_CNT;
                break;
            case CRM_CONTRACT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CRM_CONTRACT;
                break;
            case PUBLIC_SEA:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PUBLIC_SEA;
                break;
            case WORK_TRACK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.WORK_TRACK;
                break;
            // CRM_PRODUCT first stores the raw value and type, then also passes the attachment,
            // content and message to ImAttachmentUtils.fromAttachment.
            case CRM_PRODUCT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CRM_PRODUCT;
                ImAttachmentUtils.fromAttachment(pbImAtt, imChatContent, msg);
                break;
            // Group system events are decoded only when a message is given. The JSON's numeric
            // type selects the event: 0 owner change, 1 members removed, 2 members added, 3 group
            // destroyed, 4 IM_GROUPT_TO_GROUP; other values leave systemMsgType unset. Members
            // become parallel pids and names lists and the group's new name goes to newName. If
            // the JSON cannot be parsed, contentType stays null and the caller drops the item.
            case GROUP:
                if (msg != null) {
                    ImJsonParser.ImGroup im_group = null;
                    try {
                        im_group = new Gson().fromJson(attValue, ImJsonParser.ImGroup.class);
                    } catch (Exception ex) {
                        AppLogger.info(logTag, "value = " + attValue + " ; " + Log.getStackTraceString(ex));
                    }

                    if (null != im_group) {
                        int type2 = im_group.getType();
                        List<ImJsonParser.ImContactVO> infos = im_group.getInfos();

                        List<Long> pids3 = new ArrayList<Long>();
                        List<String> names3 = new ArrayList<String>();

                        if (null != infos) {
                            for (ImJsonParser.ImContactVO userInfo : infos) {
                                pids3.add(Long.valueOf(userInfo.getPid()));
                                names3.add(userInfo.getName());
                            }
                        }

                        switch (type2) {
                            case 2:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.ADD_GROUP_MEMBERS;
                                break;
                            case 3:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.DESTROY_GROUP;
                                break;
                            case 1:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.DEL_GROUP_MEMBERS;
                                break;
                            case 0:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.CHANGE_GROUP_OWNER;
                                break;
                            case 4:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.IM_GROUPT_TO_GROUP;
                            default:
                                break;
                        }

                        imChatContent.pids = pids3;
                        imChatContent.names = names3;
                        imChatContent.newName = im_group.gname;

                        imChatContent.contentType = IMContentType.SYSTEM;
                    }
                }

                break;
            case PHOTOINPUT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PHOTOINPUT;
                break;
            case CUSFOLLOW:
                imChatContent.text = attValue;
                // Each CUSFOLLOW attachment also calls resetHc on a new DataRefreshService, so
                // converting a sync batch triggers it once per such item.
                imChatContent.contentType = IMContentType.CUSFOLLOW;
                (new DataRefreshService()).resetHc();
                break;
            case DELETE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.DELETE;
                break;
            // The value's own JSON type field picks the birthday subtype. An unrecognised subtype
            // keeps the raw value under HAPPY_BIRTHDAY, and a recognised one other than the four
            // handled sets contentType but no text. A value that is not JSON or lacks a type field
            // makes JSONObject throw JSONException, which is printed and leaves contentType null,
            // so the item is dropped.
            case HAPPY_BIRTHDAY:
                try {
                    JSONObject json = new JSONObject(attValue);
                    String thumb_type = json.getString("type");
                    IMContentType type2 = ImJsonParser.parseContentType(thumb_type);
                    if (type2 == null) {
                        imChatContent.text = attValue;
                        imChatContent.contentType = IMContentType.HAPPY_BIRTHDAY;
                        break;
                    }
                    imChatContent.contentType = type2;
                    if (type2 == IMContentType.DAY_BLESS) {
                        String blessContent = EmojiJsonLoader.toEmojiMarkup(attValue);
                        imChatContent.text = blessContent;
                    } else if (type2 == IMContentType.DAY_REMINDER) {
                        String contacts = BirthdayContact.fillThumbFromContact(attValue);
                        imChatContent.text = contacts;
                    } else if (type2 == IMContentType.MONTH_REMINDER) {
                        BirthdayBlessGroup group = BirthdayBlessGroup.parseGroup(attValue);
                        String jSon = new Gson().toJson(group, BirthdayBlessGroup.class);
                        imChatContent.text = jSon;
                    } else if (type2 == IMContentType.BIRTHDAY_BLESS) {
                        String blessContent = EmojiJsonLoader.toEmojiMarkup(attValue);
                        imChatContent.text = blessContent;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case PLAN_WORK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PLAN_WORK;
                break;
            // Every other parsed type is filled by ImAttachmentUtils.fromAttachment.
            default:
                ImAttachmentUtils.fromAttachment(pbImAtt, imChatContent, msg);
                break;
        }
    }

    /**
     * Group version of fillContentFromAttachment with three differences: attachment types 30000
     * and 30001 do not mark the message deleted, TXT rewrites the @ text, and BUY_PRO,
     * BUY_PRO_USER_CNT, CRM_CONTRACT, PUBLIC_SEA, WORK_TRACK, CRM_PRODUCT and PLAN_WORK have no
     * case, so they reach ImAttachmentUtils.fromAttachment through default.
     */
    public static void fillGroupContentFromAttachment(PB_Attachment pbImAtt, IMChatContent imChatContent, IMGroupChatMessage msg) {
        if (pbImAtt == null) {
            AppLogger.info(logTag, "imChatContent is null ");
            return;
        }


        if (pbImAtt.typeinfo == null) {
            AppLogger.info(logTag, "imChatContent.contentType is null ");
            return;
        }

        String attValue = new String(pbImAtt.value.toByteArray());
        String attTypeInfo = new String(pbImAtt.typeinfo.toByteArray());
        IMContentType type = ImJsonParser.parseContentType(attTypeInfo);
        if (type == null) return;
        switch (type) {
            case TXT:
                ImJsonParser.ImText imText = null;
                try {
                    imText = new Gson().fromJson(attValue, ImJsonParser.ImText.class);
                    // When the ImText carries @ text, that text is converted to emoji markup and
                    // the whole object is re-serialized into jsonExtension; otherwise the raw
                    // value is stored. Any exception, a parse failure included, is logged and
                    // leaves jsonExtension unchanged, and the value is then shown as plain text.
                    if (imText != null && !TextUtils.isEmpty(imText.atText)) {
                        imText.atText = EmojiJsonLoader.toEmojiMarkup(imText.atText);
                        if (msg != null) {
                            String extension = new Gson().toJson(imText);
                            msg.jsonExtension = extension;
                        }
                    }else{
                        msg.jsonExtension = attValue;
                    }
                } catch (Exception e) {
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }

                imChatContent.contentType = IMContentType.TXT;

                if (null != imText) {
                    imChatContent.text = EmojiJsonLoader.toEmojiMarkup(imText.getText());
                } else {
                    //碎语，其他兼容
                    imChatContent.text = EmojiJsonLoader.toEmojiMarkup(attValue);
                }
                break;
            case PICTURE:
                ImJsonParser.ImPictureOrFile imPic = null;
                try {
                    imPic = new Gson().fromJson(attValue, ImJsonParser.ImPictureOrFile.class);
                } catch (JsonSyntaxException e) {
                    AppLogger.info(logTag, Log.getStackTraceString(e));
                }

                if (imPic != null) {
                    imChatContent.contentType = IMContentType.PICTURE;
                    imChatContent.contentSize = imPic.size;
                    imChatContent.attachHashCode = imPic.fileKey;
                    imChatContent.text = attValue;
                } else {
                    imChatContent.contentType = IMContentType.TXT;

                    //碎语，其他兼容
                    String txt = EmojiJsonLoader.toEmojiMarkup(attValue);
                    imChatContent.text = txt;
                }


                break;
            case VIDEO:
                break;
            // FILE, LOCATION and VOICE follow the same rules and fallbacks as in
            // fillContentFromAttachment.
            case FILE:
                try{
                    Gson gson2 = new Gson();
                    ImJsonParser.FileHashEntity fileHashEntity = gson2.fromJson(attValue, ImJsonParser.FileHashEntity.class);
                    if(!TextUtils.isEmpty(pbImAtt.name)){
                        fileHashEntity.name = pbImAtt.name;
                    }
                    String path = gson2.toJson(fileHashEntity);
                    imChatContent.text = path;
                }catch(Exception e){
                    imChatContent.text = attValue;
                    AppLogger.info(logTag, "收到web发的im消息:" + pbImAtt.name + " json:" + attValue);
                }
                imChatContent.contentType = IMContentType.FILE;
                break;
            case LOCATION:
                try {
                    ImJsonParser.ImLocation location = new Gson().fromJson(attValue, ImJsonParser.ImLocation.class);
                    imChatContent.location = location.getLongitude() + "," + location.getLatitude() + "," + location.getAddress();
                    imChatContent.contentType = IMContentType.LOCATION;
                } catch (Exception ce) {
                    AppLogger.info(logTag, "json:" + attValue + "  /n msg:" + msg + Log.getStackTraceString(ce));
                    imChatContent.location = "0,0, ";
                    imChatContent.contentType = IMContentType.LOCATION;
                }
                break;
            case VOICE:
                try {
                    ImJsonParser.ImVoiceOrMedia voice = new Gson().fromJson(attValue, ImJsonParser.ImVoiceOrMedia.class);
                    imChatContent.attachHashCode = voice.getFileKey();
                    imChatContent.contentSize = voice.getSize();
                    imChatContent.contentType = IMContentType.VOICE;
                    imChatContent.voiceBytes = Base64.decode(voice.getBuffer(), Base64.DEFAULT);
                    imChatContent.voiceTime = voice.getLength();
                } catch (Exception ce) {
                    AppLogger.info(logTag, "json:" + attValue + "  /n msg:" + msg + Log.getStackTraceString(ce));
                    imChatContent.attachHashCode = null;
                    imChatContent.contentSize = 0;
                    imChatContent.contentType = IMContentType.VOICE;
                    imChatContent.voiceBytes = null;
                    imChatContent.voiceTime = 0;
                }
                break;
            case CT_BB:
                break;
            case CT_USER_LINK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_LINK;
                break;
            case CT_USER_CARD:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_CARD;
                break;
            case CT_USER_SIGN:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_SIGN;
                break;
            case CT_USER_NOTICE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_USER_NOTICE;
                break;
            case CT_WORKATTENDANCE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CT_WORKATTENDANCE;
                break;
            case NOTE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.NOTE;
                break;
            case NOTIFY_REPLY:
                imChatContent.text = EmojiJsonLoader.toEmojiMarkup(attValue);
                imChatContent.contentType = IMContentType.NOTIFY_REPLY;
                break;
            case PROCESS:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PROCESS;
                break;
            case CUSTOMER:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CUSTOMER;
                break;
            case LEGWRK:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.LEGWRK;
                break;
            case GUIDELIST:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.GUIDELIST;
                break;
            case THIRD_APP_AUDIT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.THIRD_APP_AUDIT;
                break;
            case TIPS:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.TIPS;
                break;
            // Group system events decode exactly as in the direct-message version, including the
            // mapping of numeric types 0 to 4.
            case GROUP:
                if (msg != null) {
                    ImJsonParser.ImGroup im_group = null;
                    try {
                        im_group = new Gson().fromJson(attValue, ImJsonParser.ImGroup.class);
                    } catch (Exception ex) {
                        AppLogger.info(logTag, "value = " + attValue + " ; " + Log.getStackTraceString(ex));
                    }

                    if (null != im_group) {
                        int type2 = im_group.getType();
                        List<ImJsonParser.ImContactVO> infos = im_group.getInfos();

                        List<Long> pids3 = new ArrayList<Long>();
                        List<String> names3 = new ArrayList<String>();

                        if (null != infos) {
                            for (ImJsonParser.ImContactVO userInfo : infos) {
                                pids3.add(Long.valueOf(userInfo.getPid()));
                                names3.add(userInfo.getName());
                            }
                        }

                        switch (type2) {
                            case 2:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.ADD_GROUP_MEMBERS;
                                break;
                            case 3:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.DESTROY_GROUP;
                                break;
                            case 1:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.DEL_GROUP_MEMBERS;
                                break;
                            case 0:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.CHANGE_GROUP_OWNER;
                                break;
                            case 4:
                                imChatContent.systemMsgType = IMChatContent.ChatContentType.IM_GROUPT_TO_GROUP;
                            default:
                                break;
                        }

                        imChatContent.pids = pids3;
                        imChatContent.names = names3;
                        imChatContent.newName = im_group.gname;

                        imChatContent.contentType = IMContentType.SYSTEM;
                    }
                }

                break;
            case PHOTOINPUT:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.PHOTOINPUT;
                break;
            // As in the direct-message version, each CUSFOLLOW attachment calls resetHc on a new
            // DataRefreshService.
            case CUSFOLLOW:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.CUSFOLLOW;
                (new DataRefreshService()).resetHc();
                break;
            case DELETE:
                imChatContent.text = attValue;
                imChatContent.contentType = IMContentType.DELETE;
                break;
            // Birthday subtypes resolve as in fillContentFromAttachment; a value without a type
            // field leaves contentType null.
            case HAPPY_BIRTHDAY:
                try {
                    JSONObject json = new JSONObject(attValue);
                    String thumb_type = json.getString("type");
                    IMContentType type2 = ImJsonParser.parseContentType(thumb_type);
                    if (type2 == null) {
                        imChatContent.text = attValue;
                        imChatContent.contentType = IMContentType.HAPPY_BIRTHDAY;
                        break;
                    }
                    imChatContent.contentType = type2;
                    if (type2 == IMContentType.DAY_BLESS) {
                        String blessContent = EmojiJsonLoader.toEmojiMarkup(attValue);
                        imChatContent.text = blessContent;
                    } else if (type2 == IMContentType.DAY_REMINDER) {
                        String contacts = BirthdayContact.fillThumbFromContact(attValue);
                        imChatContent.text = contacts;
                    } else if (type2 == IMContentType.MONTH_REMINDER) {
                        BirthdayBlessGroup group = BirthdayBlessGroup.parseGroup(attValue);
                        String jSon = new Gson().toJson(group, BirthdayBlessGroup.class);
                        imChatContent.text = jSon;
                    } else if (type2 == IMContentType.BIRTHDAY_BLESS) {
                        String blessContent = EmojiJsonLoader.toEmojiMarkup(attValue);
                        imChatContent.text = blessContent;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                ImAttachmentUtils.fromAttachment(pbImAtt, imChatContent, msg);
                break;
        }
    }

    /**
     * Converts one received group message. It returns null when msg_id, from_pid or to_gid is not
     * positive. The sender is a cached Contact or a placeholder built from from_pid and from_name,
     * and the group is a new Group holding only its server id. The result is marked unread and
     * SUCCESS and gets @-mention pids from ats.
     */
    public static IMGroupChatMessage toGroupChatMessage(PB_ImGroupMessage pbImGroupMsg) {

        IMGroupChatMessage imGroupChatMessage;
        imGroupChatMessage = new IMGroupChatMessage();

        if (pbImGroupMsg == null) {
            AppLogger.info(logTag, "jniPBImSyncGroupMsgToIMUserChatMessage: pbImGroupMessage is null ");
            return null;
        }

        long msgId = pbImGroupMsg.msg_id;
        if (msgId <= 0) {
            AppLogger.info(logTag, "jniPBImSyncGroupMsgToIMUserChatMessage: msgId is 0 or less than 0 ");
            return null;
        }

        imGroupChatMessage.msgServerId = msgId;
        imGroupChatMessage.orderBy = msgId;

        Long fromPid = pbImGroupMsg.from_pid;
        if (fromPid == null || fromPid <= 0) {
            AppLogger.info(logTag, "jniPBImSyncGroupMsgToIMUserChatMessage: pid is invalidate ");
            return null;
        }

        String fromName = pbImGroupMsg.from_name;
        // fromName is set only when non-empty, while the placeholder sender takes from_name even
        // when it is empty.
        if (!TextUtils.isEmpty(fromName)) {
            imGroupChatMessage.fromName = fromName;
        }
        Contact contact = ContactCache.findContact(fromPid);
        if (null != contact) {
            imGroupChatMessage.from = contact;
        } else {
            contact = new Contact();
            contact.serverId = fromPid;
            contact.name = fromName;
            imGroupChatMessage.from = contact;
        }

        long gid = pbImGroupMsg.to_gid;
        if (gid <= 0) {
            AppLogger.info(logTag, "jniPBImSyncGroupMsgToIMUserChatMessage: gid is invalidate ");
            return null;
        }
        Group group = new Group();
        group.serverId = gid;
        imGroupChatMessage.group = group;
        imGroupChatMessage.groupServerId = gid;

        imGroupChatMessage.isRead = false;

        Long sendToSId = pbImGroupMsg.client_msg_id;
        // Unlike toUserChatMessage, sendToServerId is explicitly set to 0 for messages from other
        // senders.
        if (sendToSId != null && fromPid.longValue() == MoaApplication.getInstance2().getCurrentUserId()) {
            imGroupChatMessage.sendToServerId = sendToSId;
        } else {
            imGroupChatMessage.sendToServerId = 0;
        }

        long arriveTime = pbImGroupMsg.arrivetime;

        // Same threshold as the direct path: an arrivetime of 10000 or less is replaced by the
        // local clock.
        if (arriveTime <= 10000) {
            imGroupChatMessage.createdTime = System.currentTimeMillis();
        } else {
            imGroupChatMessage.createdTime = arriveTime;
        }

        IMChatContent imChatContent = null;

        List<IMChatContent> imChatContents = new ArrayList<IMChatContent>();
        List<PB_Content> pbImContents = pbImGroupMsg.contents;
        List<PB_Attachment> pbImAtts = pbImGroupMsg.atts;

        // Here legacy contents take priority and attachments are read only when contents is
        // missing or empty. A message carrying both lists is therefore read from contents here but
        // from atts by toUserChatMessage.
        if (pbImContents == null || pbImContents.size() == 0) {
            if (pbImAtts != null) {
                for (PB_Attachment att : pbImAtts) {
                    imChatContent = new IMChatContent();
                    fillGroupContentFromAttachment(att, imChatContent, imGroupChatMessage);
                    if (imChatContent != null && imChatContent.contentType != null) {
                        imChatContents.add(imChatContent);
                    }
                    // As in the direct path the last item sets the message type, but only TXT
                    // updates txtContent; SCHEDULE_REMIND does not.
                    imGroupChatMessage.contentType = imChatContent.contentType;
                    if (imChatContent.contentType == IMContentType.TXT) {
                        imGroupChatMessage.txtContent = imChatContent.text;
                    }

                    // Same voiceRead rule as for direct messages: someone else's voice item gets
                    // false when voiceTime is positive, true otherwise, replacing any
                    // jsonExtension set earlier.
                    if (imChatContent.contentType == IMContentType.VOICE) {//给语言未读状态
                        long uid = MoaApplication.getInstance2().getCurrentUserId();
                        if (imGroupChatMessage.from != null && uid != 0 && imGroupChatMessage.from.serverId != uid) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("voiceRead", imChatContent.voiceTime > 0 ? false : true);
                                imGroupChatMessage.jsonExtension = json.toString();
                            } catch (Exception e) {
                                AppLogger.logException(logTag, e);
                            }
                        }
                    }
                }
            }
        } else {
            for (PB_Content pbImContent : pbImContents) {
                imChatContent = new IMChatContent();
                // fillChatContent fills each legacy item; VIDEO or unknown items come back with a
                // null type and are skipped.
                fillChatContent(pbImContent, imChatContent);
                if (imChatContent != null && imChatContent.contentType != null) {
                    imChatContents.add(imChatContent);
                }
                imGroupChatMessage.contentType = imChatContent.contentType;
                if (imChatContent.contentType == IMContentType.TXT) {
                    imGroupChatMessage.txtContent = imChatContent.text;
                }

                if (imChatContent.contentType == IMContentType.VOICE) {//给语言未读状态
                    long uid = MoaApplication.getInstance2().getCurrentUserId();
                    if (imGroupChatMessage.from != null && uid != 0 && imGroupChatMessage.from.serverId != uid) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("voiceRead", imChatContent.voiceTime > 0 ? false : true);
                            imGroupChatMessage.jsonExtension = json.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        imGroupChatMessage.contents = imChatContents;
        imGroupChatMessage.sendStatus = SendStatus.SUCCESS;
        Long fromDid = pbImGroupMsg.from_did;
        if (null != fromDid) {
            imGroupChatMessage.fromDid = fromDid;
        }

        Long toDid = pbImGroupMsg.to_did;
        if (null != toDid) {
            imGroupChatMessage.toDid = toDid;
        }
        //设置被at人pid
        if (CollectionUtils.isNotEmpty(pbImGroupMsg.ats)) {
            ArrayList<Long> list = new ArrayList<Long>();
            for (PB_ImAtInfo at : pbImGroupMsg.ats) {
                if (at != null && at.pid != null) {
                    list.add(at.pid);
                }
            }
            imGroupChatMessage.atPids = list;
        }
        return imGroupChatMessage;
    }

    /**
     * Builds the outgoing group message. It returns null when the sender, the group or the content
     * list is missing, or when the first content item has no attachment form. Only the first item
     * is sent, and always as an attachment, never in the legacy contents list. Device ids are
     * added only when positive.
     */
    public static PB_ImGroupMessage toPbGroupMessage(IMGroupChatMessage imGroupChatMessage) {

        PB_ImGroupMessage pbImGroupMessage = new PB_ImGroupMessage();
        Contact contact = imGroupChatMessage.from;
        if (contact == null) {
            AppLogger.info(logTag, "ImGroupMessageToJNIPBImGroupMessage: contact is null");
            pbImGroupMessage = null;
            return pbImGroupMessage;
        }
        pbImGroupMessage.from_pid = contact.serverId;
        pbImGroupMessage.client_msg_id = imGroupChatMessage.sendToServerId;

        Group group = imGroupChatMessage.group;
        if (group == null) {
            AppLogger.info(logTag, "ImGroupMessageToJNIPBImGroupMessage: group is null");
            pbImGroupMessage = null;
            return pbImGroupMessage;
        }
        pbImGroupMessage.to_gid = group.serverId;


        List<IMChatContent> imChatContents = imGroupChatMessage.contents;
        List<PB_Attachment> pbImAtts = null;
        PB_Attachment pbImAtt = null;

        if (imChatContents == null || imChatContents.size() == 0) {
            AppLogger.info(logTag, "ImGroupMessageToJNIPBImGroupMessage: imChatContents is null or is empty");
            pbImGroupMessage = null;
            return pbImGroupMessage;
        }

        IMChatContent imChatContent = imChatContents.get(0);

        // toPbAttachment decides the payload, so an item it rejects, such as a LOCATION string
        // with fewer than three parts, stops the whole send.
        pbImAtt = toPbAttachment(imChatContent);
        if (pbImAtt == null) {
            AppLogger.info(logTag, "ImGroupMessageToJNIPBImGroupMessage: PB_ImAttach  is null ");
            pbImGroupMessage = null;
            return pbImGroupMessage;
        }

        pbImAtts = new ArrayList<PB_Attachment>();
        pbImAtts.add(pbImAtt);
        pbImGroupMessage.atts = pbImAtts;

        if (pbImGroupMessage.atts == null || pbImGroupMessage.atts.size() == 0) {
            AppLogger.info(logTag, "ImGroupMessageToJNIPBImGroupMessage: PB_ImContent  is empty ");
            pbImGroupMessage = null;
            return pbImGroupMessage;
        }

        long fromDid = imGroupChatMessage.fromDid;
        if (fromDid > 0) {
            pbImGroupMessage.from_did = fromDid;
        }

        long toDid = imGroupChatMessage.toDid;
        if (toDid > 0) {
            pbImGroupMessage.to_did = toDid;
        }

        // The @ list is sent only when every entry is non-null: size is taken before filtering and
        // compared afterwards. With atPids [5, null, 7] the filtered list has two entries against
        // a size of three, so no ats are sent at all.
        if (CollectionUtils.isNotEmpty(imGroupChatMessage.atPids)) {
            final int size = imGroupChatMessage.atPids.size();
            List<PB_ImAtInfo> list = new ArrayList<PB_ImAtInfo>();
            for (Long long1 : imGroupChatMessage.atPids) {
                if (long1 != null) {
                    PB_ImAtInfo at = new PB_ImAtInfo();
                    at.pid = long1;
                    list.add(at);
                }
            }
            if (CollectionUtils.isNotEmpty(list) && size == list.size()) {
                pbImGroupMessage.ats = list;
            }
        }
        return pbImGroupMessage;
    }

    /**
     * Builds a SessionListVo from the reply: version is copied when present and each non-null
     * session goes through toSessionVo. When the reply has no sessions list the sessions field
     * keeps its default instead of becoming an empty list.
     */
    private SessionListVo toSessionListVo(PB_ImGetSessionListRsp rsp) {
        SessionListVo sessionListVo = new SessionListVo();
        if (rsp.version != null) {
            sessionListVo.version = rsp.version;
        }
        if (rsp.sessions != null) {
            ArrayList<GroupReadVo> result = new ArrayList<GroupReadVo>(rsp.sessions.size());
            GroupReadVo sessionVo = null;
            for (PB_ImSession imSession : rsp.sessions) {
                if (imSession != null) {
                    sessionVo = toSessionVo(imSession);
                    if (sessionVo != null) {
                        result.add(sessionVo);
                    }
                }
            }
            sessionListVo.sessions = result;
        }
        return sessionListVo;
    }

    /**
     * Maps one PB session to a GroupReadVo: gid, pid and read_mid (stored as readMsgSid) are
     * copied only when present, and a new object is returned in every case.
     */
    private GroupReadVo toSessionVo(PB_ImSession session) {
        GroupReadVo groupReadVo = new GroupReadVo();
        if (session.gid != null) {
            groupReadVo.gid = session.gid;
        }
        if (session.pid != null) {
            groupReadVo.pid = session.pid;
        }
        if (session.read_mid != null) {
            groupReadVo.readMsgSid = session.read_mid;
        }
        return groupReadVo;
    }


    /**
     * Flattens one member-status result. op and pid come from the result, then the nested status
     * overrides pid when it has one: result pid 10 with status pid 11 gives vo.pid 11. Absent
     * fields keep the vo's defaults.
     */
    public  GroupMemberStatusVo toGroupUserStatusVo(PB_ImGetGroupUserStatusResult result) {
        GroupMemberStatusVo vo = new GroupMemberStatusVo();
        if (result.op != null) {
            vo.op = result.op;
        }
        if (result.pid != null) {
            vo.pid = result.pid;
        }
        PB_ImGroupUserStatus status = result.status;
        if (status != null) {
            if (status.pid != null) {
                vo.pid = status.pid;
            }
            if (status.jion_mid != null) {
                vo.joinMid = status.jion_mid;
            }
            if (status.exit_mid != null) {
                vo.exitMid = status.exit_mid;
            }
            if (status.read_mid != null) {
                vo.readMid = status.read_mid;
            }
            if (status.version != null) {
                vo.version = status.version;
            }
        }
        return vo;
    }

    /**
     * Inverse of the status part of toGroupUserStatusVo. Ids of 0 or less are left unset, so they
     * are absent from the encoded message, while version is copied whatever its value. A vo with
     * readMid 0 therefore produces no read_mid, and converting that back leaves readMid at the
     * vo's default.
     */
    public PB_ImGroupUserStatus toPbGroupUserStatus(GroupMemberStatusVo vo) {
        PB_ImGroupUserStatus status = new PB_ImGroupUserStatus();
        if (vo.pid > 0) {
            status.pid = vo.pid;
        }
        if (vo.joinMid > 0) {
            status.jion_mid = vo.joinMid;
        }
        if (vo.exitMid > 0) {
            status.exit_mid = vo.exitMid;
        }
        if (vo.readMid > 0) {
            status.read_mid = vo.readMid;
        }
        status.version = vo.version;
        return status;
    }

}
