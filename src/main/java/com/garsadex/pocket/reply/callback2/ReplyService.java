/*
 * Sends replies, deletions and likes through ReplyRequests and keeps the local reply table in
 * step. sendReply builds a text Reply and hands it to createReply, which runs submitReply on a
 * single worker thread, copies the returned server id and time into the Reply, saves it, and
 * answers with a ReplyLineVo. deleteReply removes the local row only after the server succeeds.
 * With one worker thread, queued calls run one at a time in submission order; submitReply and
 * loadReplyCounts run on the calling thread.
 */
package com.garsadex.pocket.reply.callback2;

import android.app.Activity;
import android.widget.EditText;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.legwork.dto.ReplyRequests;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.dao.ReplyDaoImpl;
import com.garsadex.pocket.reply.data.ReplyIdPair;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.reply.vo.ReplyDeleteItem;
import com.garsadex.pocket.reply.vo.ReplyLineVo;
import com.garsadex.pocket.roster.pojo.Contact;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 评论与赞: 经 ReplyRequests (服务类型 22) 发往服务端, 新建的评论存入本地库.
 * 带 Activity 或由界面调用的方法在后台线程上发送; 计数查询与 submitReply/sendReply(Reply, ..)
 * 在调用线程上同步发送.
 */
public class ReplyService {

    private static final String TAG = "ReplyService";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ReplyService() {
    }

    // ======== 新建 ========

    /** 在后台发表评论; 成功后存入本地, 回调 info.data 为 ReplyLineVo. */
    public static void createReply(final Reply reply, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                submitReply(reply, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // A missing or wrongly typed payload is reported as EMPTY_RESULT, so
                        // success always carries server ids.
                        if (info.error || !(info.data instanceof ReplyIdPair)) {
                            CallbackUtils.errorCallback(callback, info.error ? info.errorCode : ErrorCodes.EMPTY_RESULT);
                            return;
                        }
                        ReplyIdPair ids = (ReplyIdPair) info.data;
                        // A null server id is stored as 0.
                        reply.setServerId(ids.firstId == null ? 0 : ids.firstId);
                        // The server time replaces the local one only when positive; otherwise the
                        // time set by sendReply stays.
                        if (ids.secondId != null && ids.secondId > 0) {
                            reply.setPublishTime(ids.secondId);
                            reply.setCreatedTime(ids.secondId);
                        }
                        // A failed local save is only logged; the caller still gets success since
                        // the server accepted the reply.
                        try {
                            ReplyDaoImpl.instance.save(reply, reply.getServerId());
                        } catch (SQLException e) {
                            AppLogger.error(TAG, "save reply", e);
                        }
                        CallbackUtils.successCallback(callback, ReplyLineVo.fromReply(reply));
                    }
                });
            }
        });
    }

    /** 发表评论 (调用线程上); 回调 info.data 为 ReplyIdPair (服务端 id, 发表时间). */
    public static void submitReply(Reply reply, Callback callback) {
        try {
            ReplyRequests.addReply(reply, callback);
        } catch (IOException e) {
            AppLogger.error(TAG, "add reply", e);
            // An I/O failure is reported to the callback instead of propagating.
            CallbackUtils.ioErrorCallback(callback);
        }
    }

    /**
     * 对动态 (subId, 发布人 creator) 发表输入框中的文字, replyTo 为被回复的人 (可为 null);
     * 回调 info.data 为 ReplyLineVo.
     */
    public static void sendReply(Activity activity, long subId, Contact creator, Contact replyTo, EditText edit,
                                 Callback callback) {
        // A null field or null text counts as empty, and trimming means whitespace-only input
        // fails with REQUEST_NULL before any request.
        String text = edit == null || edit.getText() == null ? "" : edit.getText().toString().trim();
        if (text.length() == 0) {
            CallbackUtils.errorCallback(callback, ErrorCodes.REQUEST_NULL);
            return;
        }
        MoaApplication app = MoaApplication.getInstance2();
        // Builds a text reply on a moment: subId goes into notificationId and the creator's server
        // id into subUid, 0 without a creator.
        Reply reply = new Reply();
        reply.module = Reply.ReplyModule.MOMENT;
        reply.type = Reply.ReplyKind.TXT;
        reply.setNotificationId(subId);
        reply.setSubUid(creator == null ? 0 : creator.serverId);
        if (replyTo != null) {
            // A mutable one-element list holding the replied-to person's server id.
            reply.setmReplyToIds(new ArrayList<Long>(Collections.singletonList(replyTo.serverId)));
        }
        Reply.ContentJsonData content = new Reply.ContentJsonData();
        content.text = text;
        reply.setContextJsonData(content);
        reply.setCreatedBy(String.valueOf(app.getCurrentUserId()));
        reply.createByDid = app.getCurrentDid();
        // createReply replaces this local time with the server's when one comes back.
        reply.setCreatedTime(System.currentTimeMillis());
        createReply(reply, callback);
    }

    // ======== 删除 ========

    /** 在后台删除一条评论, 成功后从本地删去. */
    public static void deleteReply(final Reply.ReplyModule module, final ReplyDeleteItem item, final Callback callback) {
        // Fills missing server ids from the fields callers may use instead; item is changed in
        // place on the caller's thread before the request is queued.
        if (item.replySid <= 0 && item.replyId > 0) {
            // 调用方把评论的服务端 id 放在 replyId 里
            item.replySid = item.replyId;
        }
        if (item.subSid <= 0 && item.notificationId > 0) {
            item.subSid = item.notificationId;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ReplyRequests.deleteReplies(module, Collections.singletonList(item), new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The local row is removed only after the server reports success, keyed by
                        // replySid after the fallback above.
                        if (!info.error) {
                            try {
                                ReplyDaoImpl.instance.batchDeleteByServerIds(module,
                                        Collections.singletonList(item.replySid));
                            } catch (SQLException e) {
                                AppLogger.error(TAG, "delete local reply", e);
                            }
                        }
                        // The server's result goes to the caller unchanged, even if the local
                        // delete failed; a null callback is allowed.
                        if (callback != null) {
                            callback.deliver(info);
                        }
                    }
                });
            }
        });
    }

    // ======== 赞 ========

    /** 在后台赞 (like 为 true) 或取消赞; subUid 为被赞内容的发布人. */
    public static void togglePraise(final Reply.ReplyModule module, final long subId, final long subUid,
                                    final boolean like, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Likes touch no local state; the callback goes to setLike unchanged.
                ReplyRequests.setLike(module, subId, subUid, like, callback);
            }
        });
    }

    // ======== 计数 ========

    /** 各条内容的赞数与评论数 (调用线程上; info.dataList 为 ReplyCount). */
    public static void loadReplyCounts(Reply.ReplyModule module, List<Long> subIds, Callback callback) {
        try {
            // Same I/O handling as submitReply.
            ReplyRequests.getReplyNums(module, subIds, callback);
        } catch (IOException e) {
            AppLogger.error(TAG, "reply counts", e);
            CallbackUtils.ioErrorCallback(callback);
        }
    }
}
