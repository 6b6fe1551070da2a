package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Each PB_SubRsp repeats the REQUIRED subid so results can be matched to the sub-requests by id
 * rather than by position.
 */
public final class PB_RpBatchGetReplysRsp extends Message
{

	public static final class PB_SubRsp extends Message
	{
		@ProtoField(type=Message.Datatype.INT64, tag=1, label=Message.Label.REQUIRED)
		public Long subid;
		/**
		 * Kept separate from replys; either list may be empty.
		 */
		@ProtoField(type=Message.Datatype.INT64, tag=2, label=Message.Label.REPEATED)
		public List<Long>dels;
		@ProtoField(tag=3, label=Message.Label.REPEATED)
		public List<PB_RpReply> replys;
	}

	@ProtoField(type=Message.Datatype.INT32, tag=1)
	public Integer result;
	@ProtoField(tag=2, label=Message.Label.REPEATED)
	public List<PB_SubRsp> subrsps;
}
