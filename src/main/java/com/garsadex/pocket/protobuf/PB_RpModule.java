package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * MODULE_ALL holds wire value 0, the default for an unset module field.
 */
public enum PB_RpModule
{
	@ProtoEnum(0)
	MODULE_ALL,
	@ProtoEnum(1)
	NOTIFY,
	@ProtoEnum(2)
	WORKREPORT,
	@ProtoEnum(3)
	LEGWORK,
	@ProtoEnum(4)
	CUSTALK,
	@ProtoEnum(5)
	WORKMOMENT,
	@ProtoEnum(6)
	SALETALK,
	@ProtoEnum(7)
	TASK;

	private PB_RpModule()
	{
	}
}
