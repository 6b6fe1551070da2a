package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 服务目标定义
 */
public final class PB_ScServiceTarget extends Message {
	/**
	 * 年份信息
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer year;
	/**
	 * 受人id
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long pid;
	/**
	 * 服务金额目标内容
	 */
	@ProtoField(tag = 3, label = Message.Label.REPEATED)
	public List<PB_ScMonthServiceTarget> mon_targets;
}
