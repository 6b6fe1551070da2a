/*
 * Returns only a 64-bit timestamp and, unlike the other Rsp classes here, has no result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetServerTimestampRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long timestamp;
}
