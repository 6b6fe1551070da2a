/*
 * Wire request carrying a single int64 cid.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCountGetByCustReq extends Message {

	// 客户id
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long cid;
}
