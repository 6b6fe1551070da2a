/*
 * Saves an outgoing private-chat message locally, posts it to the server, and reports each stage
 * through a MessageSendCallback. send casts the request to ImPostUserMsgReq. saveUserMessage then
 * assigns orderBy for new messages and inserts through saveMessage. sendToServer passes the
 * request to the DAO's sendMessageMaybeDirect, whose callback reports sent or failed.
 * enqueueResend queues a RequestTokenTask on MessageAutoResender instead of sending at once. A
 * null callback is tolerated at every step.
 */
package com.garsadex.pocket.IM.activity.refact.sender;

import android.util.Log;

import com.garsadex.pocket.IM.activity.PictureUploader;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.refact.resender.RequestTokenTask;
import com.garsadex.pocket.IM.dao.IMUserChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.SendStatus;

import java.io.IOException;
import java.sql.SQLException;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;

/**
 * 私聊发送器
 *
 */
public class UserMessageSender extends MessageSenderBase {
    /**
     * Shared DAO singleton. getMessageDao casts it back to IMUserMessageDaoImpl for the orderBy
     * query and the send call.
     */
    private IMUserChatMessageDao messageDao = IMUserMessageDaoImpl.INSTANCE;

    public void send(ImPostMsgReq request, MessageSendCallback cb) {
        // The cast happens outside the try, so any other request type throws ClassCastException
        // straight to the caller.
        ImPostUserMsgReq userReq = (ImPostUserMsgReq) request;
        try {
            saveUserMessage(userReq, cb);
            // Called even when the save reported onMessageSaveFailed.
            sendToServer(userReq, cb);
        } catch (IOException e) {
            e.printStackTrace();
            if (cb != null) {
                cb.onMessageSendFailed(userReq.msg);
            }
        }
    }

    /**
     * 保存个人消息
     */
    public void saveUserMessage(final ImPostUserMsgReq userReq, MessageSendCallback callback) {
        IMBaseChatMessage msg = userReq.msg;
        // Only a message with id 0 gets an orderBy lookup. Any other id goes straight to the
        // insert with its current orderBy.
        if (msg.id == 0) {
            long orderBy = userReq.msg.orderBy;
            // from and to are read only on this branch, so they must be non-null for a message
            // with id 0.
            long fromId = userReq.msg.from.serverId;
            long toId = userReq.msg.to.serverId;
            if (orderBy == 0) {
                try {
                    // Gets the highest orderBy for this pair of server ids. On SQLException
                    // orderBy stays 0.
                    orderBy = getMessageDao().getMaxOrderBy(fromId, toId);
                    userReq.msg.orderBy = orderBy;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        saveMessage(msg, callback);
    }

    /**
     * 发送消息到服务端，并回调发送状态
     */
    public void sendToServer(ImPostMsgReq request, final MessageSendCallback callback) throws IOException {
        final ImPostUserMsgReq userReq = (ImPostUserMsgReq) request;
        if (callback != null) {
            callback.onMessageSending(userReq.msg);
        }
        // The result comes back through deliver, where callbackInfo.error alone decides between
        // onMessageSendFailed and onMessageSent.
        getMessageDao().sendMessageMaybeDirect(userReq, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                //删除进度数据
                if (PictureUploader.getInstance().getProgressMap().containsKey(userReq.msg)) {
                    PictureUploader.getInstance().getProgressMap().remove(userReq.msg);
                }
                if (callbackInfo.error) {
                    if (callback != null) {
                        callback.onMessageSendFailed(userReq.msg);
                    }
                } else {
                    if (callback != null) {
                        callback.onMessageSent(userReq.msg);
                    }
                }
            }
        }, true);
    }

    public IMUserMessageDaoImpl getMessageDao() {
        return (IMUserMessageDaoImpl) messageDao;
    }

    /**
     * Inserts through IMUserMessageDaoImpl.INSTANCE directly rather than through getMessageDao. An
     * insert count of 0 or less is logged. That case, a non-user message and an SQLException all
     * end in onMessageSaveFailed.
     */
    private void saveMessage(IMBaseChatMessage message, MessageSendCallback callback) {
        if (message instanceof IMUserChatMessage) {
            message.sendStatus = SendStatus.SENDING;
            IMUserChatMessage message1 = (IMUserChatMessage) message;
            try {
                if (IMUserMessageDaoImpl.INSTANCE.insertMessage(message1) > 0) {
                    if (callback != null) {
                        callback.onMessageSaved(message);
                    }
                    return;
                } else {
                    Log.i("MessageSendHelper", "save message :" + message + " failed");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) {
            callback.onMessageSaveFailed(message);
        }
    }

    /**
     * Same queueing as the group sender, but without the log line.
     */
    public void enqueueResend(ImPostMsgReq request, MessageSendListener listener) {
        MessageAutoResender.getInstance().addTask(new RequestTokenTask(request, listener));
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
