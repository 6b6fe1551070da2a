/*
 * Reply with an INT32 result and a repeated list of PB_TrendPoint entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpTrendRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 返回的各统计点
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_TrendPoint> points;

	/**
	 * Tags 1 and 2 match PB_GetFollowUpTrendReq.PB_TimeRange, so an encoded range also decodes as
	 * a point whose count is null.
	 */
	public static final class PB_TrendPoint extends Message {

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

		/**
		 * 跟进次数
		 */
		@ProtoField(tag = 3, type = Datatype.INT32)
		public Integer count;

	}

}
