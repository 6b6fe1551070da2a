package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

/**
 * Wire message; both fields are marked REQUIRED, so encoding fails if either is left null.
 */
public final class PB_RemindUsersReq extends Message
{
	/**
	 * The ProtoEnum numbers are the wire values; reordering constants is harmless but renumbering
	 * breaks peers.
	 */
	public static enum PB_RemindType
	{
		@ProtoEnum(0)
		READ,
		@ProtoEnum(1)
		VOTE,
		@ProtoEnum(2)
		ANSWER;

		private PB_RemindType()
		{
		}
	}

	@ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.INT64, tag=1)
	public Long nid;
	@ProtoField(label=Message.Label.REQUIRED, type=Message.Datatype.ENUM, tag=2)
	public PB_RemindType type;
}
