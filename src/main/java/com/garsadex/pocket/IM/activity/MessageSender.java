package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.refact.resender.RequestTokenTask;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.interfaces.SendCallback;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;

public class MessageSender {

    /** 群消息数据库访问类 */
    private IMGroupChatMessageDao dao = GroupChatMessageDaoImpl.instance;


    /**
     * The creation time is set just before sending because the callback reports the result keyed
     * by that time.
     */
    public void sendMessage(final ImPostUserMsgReq req, final SendCallback callback) {
        req.msg.setCreatedTime(System.currentTimeMillis());
        AppLogger.log("MessageSendRequest", "send message:" + req.msg);
        IMUserMessageDaoImpl.INSTANCE.sendMessage(req, new Callback() {
            
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                // With a null callback the picture progress entry is left in place as well.
                if (callback != null) {
                    if (PictureUploader.getInstance().getProgressMap()
                            .containsKey(req.msg)) {
                        PictureUploader.getInstance().getProgressMap()
                                .remove(req.msg);
                    }
                    if (result.error) {
                        callback.onResult(req.msg.getCreatedTime(), -1);
                        AppLogger.log("MessageSendRequest", "send message:" + req.msg + "  callback:-1");
                    } else {
                        callback.onResult(req.msg.getCreatedTime(), 1);
                        AppLogger.log("MessageSendRequest", "send message:" + req.msg + "  callback:1");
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
        // The creation time is refreshed only for a new send. A resend keeps the original time, so
        // it still matches the stored message.
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
        }
        AppLogger.log("MessageSendRequest", "send contact picture message:" + req.msg);
        MessageAutoResender.getInstance().addTask(
                new RequestTokenTask(req, sendCallback));

    }

    public void sendGroupPicture(final ImPostGroupMsgReq req,
            boolean saveToDb, final MessageSendListener sendCallback) {
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
        }
        AppLogger.log("MessageSendRequest", "send group picture message:" + req.msg);
        MessageAutoResender.getInstance().addTask(
                new RequestTokenTask(req, sendCallback));
    }
    
    /**
     * New messages are saved as sending before they are queued, so they appear locally while
     * PostMsgQueue delivers them.
     */
    public void sendGroupPictureWithCallback(final ImPostGroupMsgReq req,
            boolean saveToDb, final SendCallback callback) {
        if (saveToDb) {
            req.msg.setCreatedTime(System.currentTimeMillis());
            ((GroupChatMessageDaoImpl) dao).saveSendingMessage(req);
        }
        try {
            PostMsgQueue.getInstance().enqueue(req, callback);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
