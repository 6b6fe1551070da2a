/*
 * Pairs an int32 result code with the int64 pdid it applies to; the delete and get responses list
 * these.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdFail extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer	result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long		pdid;

}
