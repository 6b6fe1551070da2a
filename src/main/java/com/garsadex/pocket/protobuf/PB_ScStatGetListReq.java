package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 取得销售机会条目列表
 */
public final class PB_ScStatGetListReq extends Message {
	/**
	 * 统计条件
	 */
	@ProtoField(tag = 1)
	public PB_ScStatCond scond;
	/**
	 * 上一次拉取最后一条的销售机会ID号（第一次拉取为0）
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long next_scid;
	/**
	 * 要拉取的数量
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long count;
	/**
	 * 标识符（与URL接口相关）
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer flag;
}
