/*
 * Saves an outgoing group message locally, then posts it to the server, and reports each stage
 * through a MessageSendCallback. send casts the request to ImPostGroupMsgReq and calls
 * saveGroupMessage, which fills in orderBy when it is 0 and inserts through saveMessage. It then
 * calls sendToServer, whose asynchronous answer leads to onMessageSent or onMessageSendFailed.
 * enqueueResend does not send at once; it hands the request to the MessageAutoResender queue as a
 * RequestTokenTask. Every callback call is guarded, so a null callback is allowed.
 */
package com.garsadex.pocket.IM.activity.refact.sender;

import com.garsadex.pocket.IM.activity.PictureUploader;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.refact.resender.RequestTokenTask;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.log.AppLogger;

import java.io.IOException;
import java.sql.SQLException;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;

/**
 * 群聊发送器
 *
 */
public class GroupMessageSender extends MessageSenderBase {

    /**
     * Shared DAO singleton. getMessageDao casts it back to GroupChatMessageDaoImpl, and the cast
     * holds because the field is assigned only here.
     */
    private IMGroupChatMessageDao groupMessageDao = GroupChatMessageDaoImpl.instance;

    public void send(ImPostMsgReq request, MessageSendCallback cb) {
        try {
            // A non-group request throws ClassCastException here, and the IOException handler does
            // not catch it.
            ImPostGroupMsgReq groupReq = (ImPostGroupMsgReq) request;
            saveGroupMessage(groupReq, cb);
            // Runs whatever the save outcome was, so a failed insert still reaches the server
            // step.
            sendToServer(groupReq, cb);
        } catch (IOException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onMessageSendFailed(((ImPostGroupMsgReq) request).msg);
            }
        }

    }

    /**
     * 保存群消息，并设置orderBY
     */
    public void saveGroupMessage(final ImPostGroupMsgReq groupReq, MessageSendCallback callback) {
        // Only an orderBy of 0 is replaced; a nonzero value from the caller is kept.
        long orderBy = groupReq.msg.orderBy; //排序字段
        long groupId = groupReq.msg.groupServerId;
        if (orderBy == 0) {  //设置排序
            try {
                // Uses a fresh DAO instance rather than the shared field. On SQLException orderBy
                // stays 0 and the message is still saved.
                orderBy = new GroupChatMessageDaoImpl().getMaxOrderBy(groupId);
                groupReq.msg.orderBy = orderBy;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        saveMessage(groupReq.msg, callback);
    }

    /**
     * Only IMGroupChatMessage instances are inserted. A non-group message, an insert returning 0
     * or less, or an SQLException all end in onMessageSaveFailed.
     */
    public void saveMessage(IMBaseChatMessage message, MessageSendCallback callback) {
        if (message instanceof IMGroupChatMessage) {

            // Set before the insert and left in place even when the insert fails.
            message.sendStatus = SendStatus.SENDING;
            IMGroupChatMessage message1 = (IMGroupChatMessage) message;
            try {
                if (getMessageDao().insertMessage(message1) > 0) {
                    if (callback != null) {
                        callback.onMessageSaved(message);
                    }
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onMessageSaveFailed(message);
        }
    }

    public GroupChatMessageDaoImpl getMessageDao() {
        return (GroupChatMessageDaoImpl) groupMessageDao;
    }

    /**
     * The queued RequestTokenTask later runs the inherited token request with this request and
     * listener. A throw there stops the whole resender queue.
     */
    public void enqueueResend(ImPostMsgReq request, MessageSendListener listener) {
        AppLogger.info("MessageSendHelper", "消息发送,压入任务栈:" + request);
        MessageAutoResender.getInstance().addTask(new RequestTokenTask(request, listener));
    }

    /**
     * Posts the saved message as the private-chat path does: marked failed with no network,
     * else sent in the background and marked sent or failed by the answer.
     */
    public void sendToServer(ImPostMsgReq request, MessageSendCallback cb) throws IOException {
        final ImPostGroupMsgReq groupReq = (ImPostGroupMsgReq) request;
        if (cb != null) {
            cb.onMessageSending(groupReq.msg);
        }
        // The answer arrives later in deliver, not when this call returns. Its error flag alone
        // picks onMessageSendFailed over onMessageSent.
        new ChatMessageSender().resendChatMessage(groupReq, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                //删除进度数据
                if (PictureUploader.getInstance().getProgressMap().containsKey(groupReq.msg)) {
                    PictureUploader.getInstance().getProgressMap().remove(groupReq.msg);
                }
                if (callbackInfo.error) {
                    if (cb != null) {
                        cb.onMessageSendFailed(groupReq.msg);
                    }
                } else {
                    if (cb != null) {
                        cb.onMessageSent(groupReq.msg);
                    }
                }
            }
        });
    }

    /**
     * Observer that ignores every send notification.
     */
    static class NoOpSendObserver implements MessageSendObserver {
        NoOpSendObserver() {
        }

        @Override
        public void OnMsgSendCallback(IMBaseChatMessage message) {
        }
    }
}
