package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Numbering starts at 1; no constant has wire value 0.
 */
public enum PB_RstAccountStatus
{
	@ProtoEnum(1)
	NONE_DOMAIN,
	@ProtoEnum(2)
	SAME_NO_AUTH_DOMAIN,
	@ProtoEnum(3)
	SAME_AUTH_DOMAIN,
	@ProtoEnum(4)
	OTHER_DOMAIN,
	@ProtoEnum(5)
	RAS_ACCOUNT_INVALID,
	@ProtoEnum(6)
	RAS_INVITE_SENDED;

	private PB_RstAccountStatus()
	{
	}
}
