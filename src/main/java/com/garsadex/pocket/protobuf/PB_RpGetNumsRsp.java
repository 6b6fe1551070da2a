package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpGetNumsRsp extends Message
{

	/**
	 * All three counts are REQUIRED, so a decoded entry never has a null count.
	 */
	public static final class PB_Num extends Message
	{
		@ProtoField(type=Message.Datatype.INT64, tag=1, label=Message.Label.REQUIRED)
		public Long subid;
		@ProtoField(type=Message.Datatype.INT32, tag=2, label=Message.Label.REQUIRED)
		public Integer like_num;
		@ProtoField(type=Message.Datatype.INT32, tag=3, label=Message.Label.REQUIRED)
		public Integer reply_num;
	}

	@ProtoField(tag=1, type=Message.Datatype.INT32)
	public Integer result;
	@ProtoField(tag=2, label=Message.Label.REPEATED)
	public List<PB_Num> nums;
}
