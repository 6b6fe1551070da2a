/*
 * Wire request naming one order by order_id together with a wf_id, both as int64 values.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCancelReq extends Message {

	// 订单id
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long order_id;

	// 工作流id
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long wf_id;
}
