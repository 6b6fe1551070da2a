/*
 * Records, for the chat chatSid, the id of the message the other side has read; toString labels
 * chatSid as cSId.
 */
package com.garsadex.pocket.IM.vo;

public class OtherSideReadStatusVo {
	public long chatSid;
	/**
	 * 对方读到的消息id
	 */
	public long readMsgId;

	@Override
	public String toString() {
		return "UserChatOtherSideReadStatusVo{" + "cSId=" + chatSid + ", readMsgId=" + readMsgId + '}';
	}
}
