package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Wire value 0 is SWITCH_NO_APPLY, the default a peer sees for an unset enum.
 */
public enum PB_ReturnVisitSwitch
{
	@ProtoEnum(0)
	SWITCH_NO_APPLY,
	@ProtoEnum(1)
	SWITCH_ON,
	@ProtoEnum(2)
	SWITCH_OFF;

	private PB_ReturnVisitSwitch()
	{
	}
}
