/*
 * Only OnMsgSendCallback must be implemented; the stage hooks for saved, picture compressed, ready
 * to send and failed default to doing nothing.
 */
package com.garsadex.pocket.IM.interfaces;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;

import java.io.File;

/**
 * 消息发送完成(成功或失败)时通知
 */
public interface MessageSendObserver {

    void OnMsgSendCallback(IMBaseChatMessage message);

    /** 消息已存入本地 */
    default void onMessageSaved(IMBaseChatMessage message) {
    }

    /** 图片已压缩好, 待上传: original 为原图文件, thumbPath 为缩略图路径 */
    default void onPictureCompressed(IMBaseChatMessage message, File original, String thumbPath) {
    }

    /** 图片已上传, 消息可以发送 */
    default void onReadyToSend(IMBaseChatMessage message) {
    }

    /** 发送失败 */
    default void onSendFailed(IMBaseChatMessage message) {
    }
}
