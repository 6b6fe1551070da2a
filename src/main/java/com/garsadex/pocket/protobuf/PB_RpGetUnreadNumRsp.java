package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * unread_num and last_uid are optional and may be null.
 */
public final class PB_RpGetUnreadNumRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
	@ProtoField(type=Message.Datatype.INT32, tag=2)
	public Integer unread_num;
	@ProtoField(type=Message.Datatype.INT64, tag=3)
	public Long last_uid;

}
