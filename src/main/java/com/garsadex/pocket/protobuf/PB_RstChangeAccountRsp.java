package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Only an optional result code.
 */
public final class PB_RstChangeAccountRsp extends Message
{
	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
}
