/*
 * A Wire response with a 32-bit result code and an unsigned 32-bit version number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppAddUsedListRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.UINT32)
	public Integer version;
}
