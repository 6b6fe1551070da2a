/*
 * Filters follow-ups by PB_FollowUpType, an stime to etime range, a uid and a gids list, and pages
 * through them with count and prev_time. ctype is a plain int32 code, and the reply carries a
 * ctype field of the same type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPersonalFollowUpsReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.ENUM)
	public PB_FollowUpType type;

	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long stime;

	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long etime;

	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long uid;

	@ProtoField(tag = 5, type = Message.Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 6, type = Message.Datatype.INT64)
	public Long prev_time;
	
	/**
	 * This is the only repeated field here; every other field is a single optional value that may
	 * be null.
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

	@ProtoField(tag = 8, type = Message.Datatype.INT32)
	public Integer ctype;
}
