/*
 * Request message with an INT32 req_type, an INT64 bid and an INT32 size under tags 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetICanLookReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer req_type;
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long bid;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer size;
}
