/*
 * Sends single and group chat messages by several routes: straight through the user-message DAO,
 * through ChatMessageSender, through the auto-resend task queue, or through PostMsgQueue. Most
 * paths stamp createdTime before sending, and the callbacks report that time with 1 for success or
 * -1 for error. That lets callers match a result to its message. saveToDb tells a first send from
 * a resend: only a first send gets a new time, and in some methods a local record. The picture
 * methods that take an observer report back through it instead.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.refact.resender.RequestTokenTask;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.IM.interfaces.SendCallback;
import com.garsadex.pocket.IM.interfaces.SendResultListener;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.request.GroupChatRequest;
import com.garsadex.pocket.IM.request.UserChatRequest;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.sql.SQLException;

public class MessageSender {

    /** 群消息数据库访问类 */
    private IMGroupChatMessageDao dao = GroupChatMessageDaoImpl.instance;


    public void sendMessage(final ImPostUserMsgReq req, final SendCallback callback) {
        // The time is set before sending because the callback reports it to identify the message.
        req.msg.setCreatedTime(System.currentTimeMillis());
        AppLogger.info("MessageSendRequest", "send message:" + req.msg);
        IMUserMessageDaoImpl.INSTANCE.sendMessage(req, new Callback() {
            
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (callback != null) {
                    // Once a result arrives, the message's entry in the PictureUploader progress
                    // map is removed. This happens only when a callback was given.
                    if (PictureUploader.getInstance().getProgressMap()
                            .containsKey(req.msg)) {
                        PictureUploader.getInstance().getProgressMap()
                                .remove(req.msg);
                    }
                    if (result.error) {
                        callback.onResult(req.msg.getCreatedTime(), -1);
                        AppLogger.info("MessageSendRequest", "send message:" + req.msg + "  callback:-1");
                    } else {
                        callback.onResult(req.msg.getCreatedTime(), 1);
                        AppLogger.info("MessageSendRequest", "send message:" + req.msg + "  callback:1");
                    }
                }
                
            }
        });
    }

    /**
     * [发送会话消息（用于图片，位置），加到自动重发task中]<br/>
     *
     * @param req
     * @param saveToDb
     * @param sendCallback
     */
    public void sendContactPicture(final ImPostUserMsgReq req,
            boolean saveToDb, final MessageSendListener sendCallback) {
        // With saveToDb false this is a resend, and the existing createdTime is kept.
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
        }
        AppLogger.info("MessageSendRequest", "send contact picture message:" + req.msg);
        // No callback is wired here; the result reaches sendCallback through the RequestTokenTask.
        MessageAutoResender.getInstance().addTask(
                new RequestTokenTask(req, sendCallback));

    }

    public void sendGroupPicture(final ImPostGroupMsgReq req,
            boolean saveToDb, final MessageSendListener sendCallback) {
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
        }
        AppLogger.info("MessageSendRequest", "send group picture message:" + req.msg);
        MessageAutoResender.getInstance().addTask(
                new RequestTokenTask(req, sendCallback));
    }
    
    public void sendGroupPictureWithCallback(final ImPostGroupMsgReq req,
            boolean saveToDb, final SendCallback callback) {
        if (saveToDb) {
            // A sending record is saved first, so the message exists locally while the queue
            // thread sends it.
            req.msg.setCreatedTime(System.currentTimeMillis());
            ((GroupChatMessageDaoImpl) dao).saveSendingMessage(req);
        }
        try {
            // PostMsgQueue sends on its own thread, one item at a time with a pause between items.
            PostMsgQueue.getInstance().enqueue(req, callback);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ---- the old chat screen (ImChatActivity): requests holding only the message

    /** 单聊消息(文字、位置、语音、名片、已上传的图片) */
    public void sendUserMessage(UserChatRequest request, final SendResultListener listener) {
        // Wrapping the listener routes the result through sendMessage, which stamps the time and
        // clears the progress entry.
        sendMessage(request.toPostRequest(), toSendCallback(listener));
    }

    /** 群聊消息; saveToDb 为 false 时是重发, 不改创建时间 */
    public void sendGroupMessage(final GroupChatRequest request, boolean saveToDb, final SendResultListener listener) {
        final ImPostGroupMsgReq req = request.toPostRequest();
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
        }
        AppLogger.info("MessageSendRequest", "send group message:" + req.msg);
        new ChatMessageSender().sendChatMessage(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (listener != null) {
                    // The reported time is the one stamped above, or the original time on a
                    // resend.
                    listener.onSendResult(req.msg.getCreatedTime(), result.error ? -1 : 1);
                }
            }
        });
    }

    /**
     * 单聊图片: saveToDb 时先以发送中存入本地; 原图还在时交给 observer 上传
     * (onPictureCompressed), 否则图片已上传过, 直接发送 (onReadyToSend).
     */
    public void sendUserPicture(UserChatRequest request, boolean saveToDb, MessageSendObserver observer) {
        IMBaseChatMessage msg = request.message;
        if (saveToDb) {
            msg.setCreatedTime(System.currentTimeMillis());
            msg.sendStatus = SendStatus.SENDING;
            try {
                // The insert returns the row id, which is stored on the message. On failure the
                // observer gets onSendFailed, and neither onMessageSaved nor the upload step runs.
                msg.setId(IMUserMessageDaoImpl.INSTANCE.insertMessage(request.message));
            } catch (SQLException e) {
                AppLogger.info("MessageSendRequest", "save picture message failed: " + e);
                observer.onSendFailed(msg);
                return;
            }
        }
        observer.onMessageSaved(msg);
        uploadOrSend(msg, observer);
    }

    /** 群聊图片, 同 sendUserPicture */
    public void sendGroupPicture(GroupChatRequest request, boolean saveToDb, MessageSendObserver observer) {
        IMBaseChatMessage msg = request.message;
        if (saveToDb) {
            // The time is stamped on the post request's message, and saveSendingMessage stores
            // that request.
            ImPostGroupMsgReq req = request.toPostRequest();
            req.msg.setCreatedTime(System.currentTimeMillis());
            ((GroupChatMessageDaoImpl) dao).saveSendingMessage(req);
        }
        observer.onMessageSaved(msg);
        uploadOrSend(msg, observer);
    }

    private void uploadOrSend(IMBaseChatMessage msg, MessageSendObserver observer) {
        // Only the first content is checked. If its original picture file still exists, the
        // observer receives it with the thumbnail path through onPictureCompressed. No contents,
        // no path or a missing file lead to onReadyToSend.
        IMChatContent content = msg.contents.isEmpty() ? null : msg.contents.get(0);
        File original = content != null && content.originalPicturePath != null ? new File(content.originalPicturePath) : null;
        if (original != null && original.exists()) {
            observer.onPictureCompressed(msg, original, content.thumbPicturePath);
        } else {
            observer.onReadyToSend(msg);
        }
    }

    /**
     * Adapts a SendResultListener to SendCallback. With a null listener, results are dropped.
     */
    private static SendCallback toSendCallback(final SendResultListener listener) {
        return new SendCallback() {
            @Override
            public void onResult(long createdTime, int result) {
                if (listener != null) {
                    listener.onSendResult(createdTime, result);
                }
            }
        };
    }
}
