package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * No constant has wire value 0, so an unset field cannot map to a constant here.
 */
public enum PB_ReturnVisitType
{
	@ProtoEnum(1)
	CUSTOMER_LEGWOKR,
	@ProtoEnum(2)
	CUSTOMER_TALK;

	private PB_ReturnVisitType()
	{
	}
}
