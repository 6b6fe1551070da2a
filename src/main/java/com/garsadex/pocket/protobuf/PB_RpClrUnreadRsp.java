package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Only an optional result code; check it for null.
 */
public final class PB_RpClrUnreadRsp extends Message
{
	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
}
