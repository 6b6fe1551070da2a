/*
 * Wire protobuf response with an int32 result and a list of the nested PB_Data, each an int64 pid
 * with an int64 addcount; it has the same shape as the gid response but is keyed by pid.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDataGetByTimePidsRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Data> data;

	public static final class PB_Data extends Message
	{

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long pid;

		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long addcount;

	}

}
