package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Replies are paged for one required nid, using prev_id and next_id.
 */
public final class PB_GetReplyReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long nid;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count; // request reply count once

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long prev_id; // previous replyid

	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> next_id; // to be delete notificationid list

}
