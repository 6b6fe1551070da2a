package com.garsadex.pocket.IM.activity.refact;

/**
 * 消息已读状态变化(EventBus事件)：某人(contactServerId)在私聊或群(groupServerId)中读到了哪条消息
 */
public class MessageReadStatusEvent {

    /**
     * 读消息的人
     */
    public long contactServerId;

    /**
     * 群聊的群id，私聊为0
     */
    public long groupServerId;

    /**
     * 对方读到的消息id
     */
    public long msgServerId;

    /**
     * 我读到的消息id
     */
    public long msgMyReadServerId;
}
