/*
 * Wire protobuf response pairing an int32 result with a list of nested PB_Data records, each
 * holding int64 stime, etime, addcount and addmoney. Here result sits on tag 2 and the list on tag
 * 1, the reverse of the other responses.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDataGetByTimesRsp extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Data> data;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer result;

	public static final class PB_Data extends Message
	{

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;

		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;

		@ProtoField(tag = 3, type = Datatype.INT64)
		public Long addcount;

		@ProtoField(tag = 4, type = Datatype.INT64)
		public Long addmoney;

	}

}
