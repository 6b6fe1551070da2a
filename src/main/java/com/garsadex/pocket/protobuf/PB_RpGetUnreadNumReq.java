package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The only field is an optional module.
 */
public final class PB_RpGetUnreadNumReq extends Message
{
	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_RpModule module;
}
