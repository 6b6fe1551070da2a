package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Optional INT32 result; callers must handle a null value when it is absent.
 */
public final class PB_RenameDomainRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
}
