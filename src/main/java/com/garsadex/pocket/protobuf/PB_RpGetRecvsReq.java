package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpGetRecvsReq extends Message
{
	/**
	 * ALL has wire value 0, the value a peer assumes when type is unset.
	 */
	public static enum PB_Type
	{
		@ProtoEnum(0)
		ALL,
		@ProtoEnum(1)
		UNREAD;

		private PB_Type()
		{
		}
	}

	@ProtoField(tag=1, type=Message.Datatype.ENUM)
	public PB_RpModule module;
	@ProtoField(tag=2, type=Message.Datatype.ENUM)
	public PB_Type type;
	@ProtoField(type=Message.Datatype.INT32, tag=3)
	public Integer count;
	@ProtoField(type=Message.Datatype.INT64, tag=4)
	public Long prev_id;
	/**
	 * next_id is repeated while prev_id is a single value; both are optional paging inputs.
	 */
	@ProtoField(type=Message.Datatype.INT64, tag=5, label=Message.Label.REPEATED)
	public List<Long>  next_id;
}
