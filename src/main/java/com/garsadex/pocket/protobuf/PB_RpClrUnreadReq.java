package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Both fields are optional; last_rid may be null.
 */
public final class PB_RpClrUnreadReq extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.ENUM)
	public PB_RpModule module;
	@ProtoField(type=Message.Datatype.INT64, tag=2)
	public Long last_rid;
}
