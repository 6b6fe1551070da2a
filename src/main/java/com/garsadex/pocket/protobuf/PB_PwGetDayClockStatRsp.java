/*
 * Response message with an INT32 result and a repeated list of nested PB_List entries, each tying
 * one INT64 sf_id to its repeated PB_PwDayClockStat records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetDayClockStatRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	public static final class PB_List extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long sf_id;
		@ProtoField(tag = 2, label = Message.Label.REPEATED)
		public List<PB_PwDayClockStat> stats;
	}
	
	@ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_List> list;
}
