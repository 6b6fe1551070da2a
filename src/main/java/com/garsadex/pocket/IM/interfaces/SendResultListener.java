package com.garsadex.pocket.IM.interfaces;

/**
 * 消息发送结果
 */
public interface SendResultListener {

    /**
     * @param createTime 消息的创建时间，用来找到列表中的消息
     * @param result     1为成功，-1为失败
     */
    void onSendResult(long createTime, int result);
}
