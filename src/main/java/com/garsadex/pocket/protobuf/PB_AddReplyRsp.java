package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 *评论响应
 * </pre>
 */
public final class PB_AddReplyRsp extends Message {

	/**
	 * <pre >
	 *结果, ErrType
	 * </pre>
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**
	 * <pre>
	 *评论的reply rid
	 * </pre>
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long rid;

	/**
	 * <pre>
	 *评论的publish_time
	 * </pre>
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long publish_time;
}
