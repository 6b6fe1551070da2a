package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * module is optional; unset reads as null in Java.
 */
public final class PB_RpGetLatestReq extends Message
{
	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_RpModule module;
}
