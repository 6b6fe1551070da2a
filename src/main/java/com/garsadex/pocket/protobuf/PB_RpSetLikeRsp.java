package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * rid is optional and may be null.
 */
public final class PB_RpSetLikeRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
	@ProtoField(tag=2, type=Message.Datatype.INT64)
	public Long rid;
}
