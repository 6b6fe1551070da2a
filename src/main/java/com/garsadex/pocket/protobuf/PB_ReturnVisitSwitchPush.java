package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * rtswitch is optional and may be null when the push omits it.
 */
public final class PB_ReturnVisitSwitchPush extends Message
{
	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_ReturnVisitSwitch rtswitch;
}
