package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * A batch request with one sub-request per subid; the list may be empty.
 */
public final class PB_RpBatchGetReplysReq extends Message
{

	public static final class PB_SubReq extends Message
	{
		@ProtoField(type=Message.Datatype.INT64, tag=1, label=Message.Label.REQUIRED)
		public Long subid;
		/**
		 * Repeated field; an empty list is valid and encodes nothing.
		 */
		@ProtoField(type=Message.Datatype.INT64, tag=2, label=Message.Label.REPEATED)
		public List<Long>local_rids;
	}

	@ProtoField(type=Message.Datatype.ENUM, tag=1)
	public PB_RpModule module;
	@ProtoField(tag=2, label=Message.Label.REPEATED)
	public List<PB_SubReq> subreqs;
}
