/*
 * Request made of a PB_FollowUpType, an INT64 time window, an INT32 count and a repeated nexts
 * list of nested PB_Id entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Declaration order differs from tag order, with stime last as tag 5; only tag numbers matter on
 * the wire, so moving fields in source is harmless but renumbering one breaks peers.
 */
public final class PB_GetFollowupsOfOthersReq extends Message {

	/**
	 * 跟进类型
	 */
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_FollowUpType type;

	/**
	 * 查询的结束时间
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long etime;

	/**
	 * 返回的数量
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer count;

	/**
	 * 翻页位置，第一次请求为空表示从头开始
	 */
	@ProtoField(label = Label.REPEATED, tag = 4)
	public List<PB_Id> nexts;

	/**
	 * 查询的开始时间
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long stime;

	/**
	 * lwid和tkid的值
	 */
	public static final class PB_Id extends Message {

		/**
		 * 拜访id
		 */
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long lwid;

		/**
		 * 跟进id
		 */
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long tkid;

		/**
		 * 时间
		 */
		@ProtoField(tag = 3, type = Datatype.INT64)
		public Long time;

		/**
		 * 版本号
		 */
		@ProtoField(tag = 4, type = Datatype.INT32)
		public Integer ver;

	}

}
