package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Response carrying only an optional INT32 result code; null when the peer omits it.
 */
public final class PB_RemindUsersRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
}
