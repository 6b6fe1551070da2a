package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Every field is optional, so rid and publish_time may be null, for example alongside a
 * non-success result.
 */
public final class PB_RpAddReplyRsp extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(type=Message.Datatype.INT64, tag=2)
	public Long rid;
	@ProtoField(type=Message.Datatype.INT64, tag=3)
	public Long publish_time;
}
