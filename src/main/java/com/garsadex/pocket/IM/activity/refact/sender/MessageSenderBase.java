package com.garsadex.pocket.IM.activity.refact.sender;

/**
 * 消息发送基类
 */
public abstract class MessageSenderBase {
}
