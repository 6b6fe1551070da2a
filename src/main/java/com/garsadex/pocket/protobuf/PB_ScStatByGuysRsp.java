package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 后台用，按受人分组统计销售机会数量
 */
public final class PB_ScStatByGuysRsp extends Message {
	/**
	 * proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 统计结果
	 */
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
	public List<PB_ScStatGuys> stats;
	/**
	 * 单个结果
	 */
	public static final class PB_ScStatGuys extends Message {
		/**
		 * 人员id
		 */
		@ProtoField(tag = 1, type = Message.Datatype.INT64)
		public Long pid;
		/**
		 * 人员销售机会条数
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT64)
		public Long num;
	}
}
