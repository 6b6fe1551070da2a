/*
 * Reply with an INT32 result and repeated PB_GroupStatis entries, each pairing a group id with a
 * count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpGroupsRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 用户分组数据
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_GroupStatis> groups;

	/**
	 * Both fields are optional, so a decoded entry may hold null and needs a check before
	 * unboxing.
	 */
	public static final class PB_GroupStatis extends Message {

		/**
		 * 分组id
		 */
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long gid;

		/**
		 * 计数
		 */
		@ProtoField(tag = 2, type = Datatype.INT32)
		public Integer count;

	}

}
