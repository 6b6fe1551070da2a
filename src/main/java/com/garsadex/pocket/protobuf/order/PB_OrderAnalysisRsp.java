/*
 * Wire reply carrying summary figures as int32 counts and int64 money amounts beside an int32
 * result. Although result is declared first, it uses tag 6, and nrp_money uses tag 7, because
 * encoding goes by tag rather than by declaration order.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderAnalysisRsp extends Message {

	// 返回结果
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer result;

	// 成交订单个数
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer order_count;

	// 成交总金额
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long total_money;

	// 有回款订单个数
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer received_count;

	// 回款金额
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long rp_money;

	// 无回款个数
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer risk_count;

	// 应回款金额
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long nrp_money;
}
