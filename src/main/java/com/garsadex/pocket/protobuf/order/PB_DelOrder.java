package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 订单删除
 */
public final class PB_DelOrder extends Message {

	// 订单信息
	@ProtoField(tag = 1)
	public PB_Order order;

	// 订单删除人pid
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	// 订单删除时间
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long del_time;

	// 删除原因
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String reason;

}
