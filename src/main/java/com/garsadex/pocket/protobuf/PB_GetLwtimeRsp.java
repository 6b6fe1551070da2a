package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLwtimeRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	/**
	 * Milliseconds, so one day arrives as 86400000.
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long lwtime; // legwork rest day length in ms
}
