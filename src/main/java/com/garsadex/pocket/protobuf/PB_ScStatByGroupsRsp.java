package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 按客户分组统计每个客户的销售机会数量
 */
public final class PB_ScStatByGroupsRsp extends Message {
	/**
	 * 执行结果 proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 统计结果
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_ScStatGroups> stats;
	/**
	 * 单个结果
	 */
	public static final class PB_ScStatGroups extends Message {
		/**
		 * 客户id
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT64)
		public Long gid;
		/**
		 * 数量
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT64)
		public Long num;
	}
}
