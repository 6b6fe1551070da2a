package com.garsadex.pocket.IM.activity.refact.resender;

/**
 * 重发需要持久化存储的对象
 * 
 * 
 */
public class ResendPersistence {
	// 消息类型(用户消息1，群组消息2)
	public int msgType;
	// 消息的ID
	public int msgId;
	// 发送的sync
	public long syncId;

}
