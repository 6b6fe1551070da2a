package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * op is REQUIRED, but group is optional and may be null.
 */
public final class PB_RstAppAdjustOgran extends Message
{
	@ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.ENUM, tag=1)
	public PB_RstAdjustOgranType op;
	@ProtoField(tag=2)
	public PB_Group group;
}
