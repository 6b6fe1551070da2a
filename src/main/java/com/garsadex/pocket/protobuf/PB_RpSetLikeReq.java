package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/**
 * subid is REQUIRED; oper defaults to LIKE (wire value 0) when unset.
 */
public final class PB_RpSetLikeReq extends Message
{
	public static enum PB_Oper
	{
		@ProtoEnum(0)
		LIKE,
		@ProtoEnum(1)
		DISLIKE;

		private PB_Oper()
		{
		}
	}

	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_RpModule module;
	@ProtoField(tag=2, type=Message.Datatype.INT64, label=Message.Label.REQUIRED)
	public Long subid;
	@ProtoField(tag=3, type=Message.Datatype.INT64)
	public Long subuid;
	@ProtoField(tag=4, type=Message.Datatype.ENUM)
	public PB_Oper oper;
}
