/*
 * Carries one completed message event (local sid, version, content, time, type, finish id and
 * unique id), and defines equality by type and sid only.
 */
package com.garsadex.pocket.IM.vo;

import com.garsadex.pocket.IM.activity.message.MsgItemVo.MsgType;

public class CompleteEventVo {
	/** 本地 id */
	public long sid;;
	/** 消息版本号 */
	public int version;
	/** 消息内容 */
	public String content;
	/** 消息的时间 */
	public long completeTime;
	/** 消息的类型 */
	public MsgType msgType;
	public long finishId;;
	/** 消息标志 */
	public String uniquId;

	@Override
	public String toString() {
		return "CompleteEventVo [sid=" + sid + ", uniquId=" + uniquId + ", msgType=" + msgType + ", content=" + content + " ]";
	}

	@Override
	public boolean equals(Object o) {
		// Two events are equal when their msgType values match and their sid values match;
		// content, version, times and ids are ignored. Any argument that is not a CompleteEventVo
		// falls back to Object identity.
		boolean result = false;
		if (o instanceof CompleteEventVo) {
			CompleteEventVo other = (CompleteEventVo) o;
			result = ((this.msgType == MsgType.WA && other.msgType == MsgType.WA)
					|| (this.msgType == MsgType.NOTIFY && other.msgType == MsgType.NOTIFY) || (this.msgType == other.msgType))
					&& this.sid == other.sid;
		} else {
			result = super.equals(o);
		}
		return result;
	}
}
