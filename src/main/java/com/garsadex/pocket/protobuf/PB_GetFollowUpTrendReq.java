/*
 * Request made of a PB_FollowUpType and a repeated list of PB_TimeRange entries, so one message
 * can carry many start and end pairs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpTrendReq extends Message {

	/**
	 * 跟进类型
	 */
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_FollowUpType type;

	/**
	 * 统计时间段
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_TimeRange> times;

	/**
	 * Each range's stime and etime are optional INT64 values and may decode as null.
	 */
	public static final class PB_TimeRange extends Message {

		/**
		 * 开始时间
		 */
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;

		/**
		 * 结束时间
		 */
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;

	}

}
