/*
 * Asks for a page of received replies: type picks ALL or UNREAD, count and prev_id set the page,
 * and next_id carries a list of ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetRecvReplyReq extends Message {

	public enum PB_RecvType {
		@ProtoEnum(0) ALL,
		@ProtoEnum(1) UNREAD,
	}

	/**
	 * type is the only required field; count, prev_id and next_id may be left unset.
	 */
	@ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_RecvType type;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count; // request reply count once

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long prev_id; // previous replyid

	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> next_id; // to be delete notificationid list

}
