/*
 * Reply holding an INT32 result, a repeated list of PB_PersonStatis entries that each pair a user
 * id with a count, and an INT32 total_count under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpStatisRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 当前人员数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_PersonStatis> persons;

	/**
	 * 跟进总数
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer total_count;


	/**
	 * Both fields are optional, so a null count must be checked before unboxing.
	 */
	public static final class PB_PersonStatis extends Message {

		/**
		 * 用户id
		 */
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long uid;

		/**
		 * 跟进次数
		 */
		@ProtoField(tag = 2, type = Datatype.INT32)
		public Integer count;

	}

}
