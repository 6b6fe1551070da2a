/*
 * Request made of a PB_FollowUpType enum and an INT64 start and end time; every field is optional,
 * so any left null is not sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetFollowUpGroupsReq extends Message {

	/**
	 * 跟进类型
	 */
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_FollowUpType type;

	/**
	 * 开始时间
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long stime;

	/**
	 * 结束时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long etime;

}
