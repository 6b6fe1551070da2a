/*
 * Wire reply carrying only an int32 result.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCancelRsp extends Message {

	// 返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
}
