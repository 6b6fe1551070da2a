/*
 * Wire reply with an int32 result and two int64 counts, so counts beyond the int32 range still
 * fit.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCountGetByCustRsp extends Message {

	// 返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 订单数
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long order_cnt;

	// 合同数
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long contract_cnt;
}
