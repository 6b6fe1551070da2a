/*
 * Plain holder with a single public msgId field and no behaviour.
 */
package com.garsadex.pocket.IM.model;

/**
 * 群聊消息发送成功后服务器返回的消息id
 */
public class ImPostGroupMsgResult {

    public long msgId;
}
