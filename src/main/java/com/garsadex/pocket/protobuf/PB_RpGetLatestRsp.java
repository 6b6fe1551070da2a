package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * reply and unread_num are optional and may be null even when result is set.
 */
public final class PB_RpGetLatestRsp extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(tag=2)
	public PB_RpReply reply;
	@ProtoField(type=Message.Datatype.INT32, tag=3)
	public Integer unread_num;
}
