/*
 * Manages uploads of the original picture file of picture messages through one shared
 * QiniuUploader. upload marks a message as pending and starts bindPicMsgUpLoadWithCallback. While
 * the upload runs, progress reports go into progressMap and to the listener, and the entry is
 * removed once a final result arrives. On success, the message is sent through MessageSender with
 * the single-chat or group-chat result listener set by setSource. On failure, it is marked FAILURE
 * and the listener gets -1. All screens share this state through getInstance.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.interfaces.SendResultListener;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.request.GroupChatRequest;
import com.garsadex.pocket.IM.request.UserChatRequest;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.filenet.upload.FileProcessInfo;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.filenet.upload2.QiniuUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片消息的图片上传：上传到云存储，记录每条消息的上传进度(0~100)，上传结束后交给回调。
 */
public class PictureUploader {

    private static final String TAG = "PictureUploader";

    private static final PictureUploader INSTANCE = new PictureUploader();

    /**
     * 正在上传图片的消息及其进度
     */
    private final Map<IMBaseChatMessage, Integer> progressMap = new ConcurrentHashMap<IMBaseChatMessage, Integer>();

    private final QiniuUploader uploader = new QiniuUploader();

    /**
     * 图片已压缩、还在上传或发送中的消息
     */
    private final List<IMBaseChatMessage> pendingMessages = Collections.synchronizedList(new ArrayList<IMBaseChatMessage>());

    /** 当前聊天(单聊、群聊)中图片消息的发送结果 */
    private SendResultListener userResultListener;
    private SendResultListener groupResultListener;

    private PictureUploadListener uploadListener;

    /** 上传进度 */
    public interface PictureUploadListener {
        void onProgress(IMBaseChatMessage message, int progress);
    }

    private PictureUploader() {
    }

    public static PictureUploader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the same map as getUploadTasks.
     */
    public Map<IMBaseChatMessage, Integer> getProgressMap() {
        return progressMap;
    }

    /** 正在上传的消息及其进度(0~100) */
    public Map<IMBaseChatMessage, Integer> getUploadTasks() {
        return progressMap;
    }

    public List<IMBaseChatMessage> getPendingMessages() {
        return pendingMessages;
    }

    public void setUploadListener(PictureUploadListener listener) {
        this.uploadListener = listener;
    }

    /** 单聊: 上传完的图片消息发出后, 结果交给 listener */
    public void setSource(Contact contact, SendResultListener listener) {
        // Only the listener is stored, and it replaces the one set for the previous chat.
        this.userResultListener = listener;
    }

    /** 群聊: 上传完的图片消息发出后, 结果交给 listener */
    public void setSource(Group group, SendResultListener listener) {
        // Only the listener is stored, and it replaces the one set for the previous chat.
        this.groupResultListener = listener;
    }

    /**
     * 上传图片消息的原图, 成功后发出消息; 失败时消息标为发送失败. thumbPath 为缩略图, 只在本地显示.
     */
    public void upload(final IMBaseChatMessage message, File original, String thumbPath) {
        // Without a message or a file, nothing is recorded and nothing is uploaded.
        if (message == null || original == null) {
            return;
        }
        // The contains check stops the same message from being listed twice when it is uploaded
        // again.
        if (!pendingMessages.contains(message)) {
            pendingMessages.add(message);
        }
        // A null token means the uploader has to get a token by hash on its own.
        bindPicMsgUpLoadWithCallback(message, original, null, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                if (result.error) {
                    message.sendStatus = SendStatus.FAILURE;
                    pendingMessages.remove(message);
                    // The listener is chosen by message type; a group message reports to the group
                    // listener, and any other message to the single-chat one.
                    SendResultListener listener = message instanceof IMGroupChatMessage ? groupResultListener : userResultListener;
                    if (listener != null) {
                        // -1 is the failure result, keyed by the message's creation time.
                        listener.onSendResult(message.getCreatedTime(), -1);
                    }
                    return;
                }
                if (message instanceof IMUserChatMessage) {
                    // The upload succeeded, so the message is sent; the send result goes to the
                    // listener that is current at this point, not the one set when the upload
                    // started.
                    new MessageSender().sendUserMessage(new UserChatRequest((IMUserChatMessage) message), userResultListener);
                } else if (message instanceof IMGroupChatMessage) {
                    new MessageSender().sendGroupMessage(new GroupChatRequest((IMGroupChatMessage) message), false, groupResultListener);
                }
            }
        });
    }

    /**
     * 上传消息的图片。token为服务器分配的上传凭证(hash与token)，没有token时上传器按hash向服务器申请。
     * 成功时回调无错误；失败时error为true，total为上传器给出的结果码。
     */
    public void bindPicMsgUpLoadWithCallback(final IMBaseChatMessage message, File picture, FileUploadResult token,
                                             final Callback callback) {
        UploadInfo info = new UploadInfo();
        // Without a token, the key stays null.
        info.key = token != null ? token.hash : null;
        info.path = picture.getAbsolutePath();
        info.size = picture.length();
        info.reportType = 1;
        // The message shows 0% as soon as the upload starts, before the first progress report
        // arrives.
        progressMap.put(message, 0);
        uploader.uploadFile(info, token, new Callback() {

            @Override
            public <T> void deliver(CallbackInfo<T> result) {
                // A non-error result with errorCode 3 is taken as a progress report, not as the
                // end of the upload.
                if (result != null && !result.error && result.errorCode == 3) {
                    // 进度
                    if (result.data instanceof FileProcessInfo) {
                        float percent = ((FileProcessInfo) result.data).progress;
                        // Handles both scales: 0.42 becomes 42 and 57 stays 57; 1.0 counts as a
                        // fraction and becomes 100.
                        int progress = (int) (percent <= 1f ? percent * 100 : percent);
                        progressMap.put(message, progress);
                        if (uploadListener != null) {
                            uploadListener.onProgress(message, progress);
                        }
                    }
                    return;
                }
                // Every final result, success or failure, removes the progress entry.
                progressMap.remove(message);
                if (result == null) {
                    // A null result is turned into a failed one, so the callback always gets a
                    // non-null result.
                    result = new CallbackInfo<T>();
                    result.error = true;
                }
                AppLogger.info(TAG, "upload picture " + (result.error ? "failed: " + result.total : "done"));
                if (callback != null) {
                    callback.deliver(result);
                }
            }
        });
    }
}
