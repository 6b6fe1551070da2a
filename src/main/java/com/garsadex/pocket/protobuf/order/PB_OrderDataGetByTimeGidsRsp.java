/*
 * Wire protobuf response with an int32 result and a repeated list of the nested PB_Data, each an
 * int64 gid with an int64 addcount.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDataGetByTimeGidsRsp extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Data> data;

	/**
	 * Nested, so it is referenced as PB_OrderDataGetByTimeGidsRsp.PB_Data; the pids and times
	 * responses declare their own PB_Data with other fields.
	 */
	public static final class PB_Data extends Message
	{

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long gid;

		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long addcount;

	}

}
