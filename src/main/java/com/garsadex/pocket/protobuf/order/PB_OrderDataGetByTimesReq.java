/*
 * Wire protobuf request carrying a repeated list of nested PB_Time entries, each an int64 stime
 * and etime, so one request can name several time spans.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDataGetByTimesReq extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Time> time_slots;

	public static final class PB_Time extends Message
	{

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;

		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;

	}

}
