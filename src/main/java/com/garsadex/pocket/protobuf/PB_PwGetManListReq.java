/*
 * Request message with an INT64 last_b_id and an INT32 count under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetManListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long last_b_id;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;
}
