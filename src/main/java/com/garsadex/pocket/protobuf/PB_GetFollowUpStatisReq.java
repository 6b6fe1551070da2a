/*
 * Request made of a PB_FollowUpType, a user id, an INT64 start and end time, and a repeated gids
 * list under tag 5; an empty gids list puts nothing for that tag on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpStatisReq extends Message {

	/**
	 * 跟进类型
	 */
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_FollowUpType type;

	/**
	 * 用户id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long uid;

	/**
	 * 开始时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long stime;

	/**
	 * 结束时间
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long etime;

	/**
	 * 如果填了，就只搜索下属的这几个分组
	 */
	@ProtoField(label = Label.REPEATED, tag = 5, type = Datatype.INT64)
	public List<Long> gids;

}
