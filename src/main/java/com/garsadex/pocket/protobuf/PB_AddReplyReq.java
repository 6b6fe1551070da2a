package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 *评论请求
 * </pre>
 */
public final class PB_AddReplyReq extends Message {

	/**
	 * <pre>
	 *具体的内容
	 * </pre>
	 */
	@ProtoField(tag = 1, label = Message.Label.REQUIRED)
	public PB_Reply reply;
}
