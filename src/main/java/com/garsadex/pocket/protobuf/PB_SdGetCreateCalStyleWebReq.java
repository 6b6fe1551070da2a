/*
 * Request for the schedules of chosen persons and groups within a time range. Wire encodes fields
 * by tag, so pids and gids (tags 3 and 4) can sit above the range fields (tags 1 and 2).
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 时间区间拉取对应视讯
 */
public final class PB_SdGetCreateCalStyleWebReq extends Message {
	/**
	 * 想要查看的个人视讯
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;
	/**
	 * 想要查看的群组视讯
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> gids;
	/**
	 * 时间区间
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long begin_time;
	/**
	 * End of the time range opened by begin_time; it is an INT64 like begin_time.
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long end_time;
}
