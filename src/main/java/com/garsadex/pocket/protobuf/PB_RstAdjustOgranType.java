package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * RAOT_CREATE holds wire value 0, the default for an unset op.
 */
public enum PB_RstAdjustOgranType
{
	@ProtoEnum(0)
	RAOT_CREATE,
	@ProtoEnum(1)
	RAOT_MODIFY,
	@ProtoEnum(2)
	RAOT_SORT,
	@ProtoEnum(3)
	RAOT_DELETE;

	private PB_RstAdjustOgranType()
	{
	}
}
