/*
 * Response message with an INT32 result and a repeated list of nested PB_List entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetReportItemStatRsp extends Message {

	/**
	 * Nested entry joining an INT64 date and an INT64 wtime with one PB_PwShiftDetail and one
	 * PB_PwClock.
	 */
	public static final class PB_List extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long date;
		@ProtoField(tag = 2)
    	public PB_PwShiftDetail detail;
		@ProtoField(tag = 3)
    	public PB_PwClock clock_info;
		@ProtoField(tag = 4, type = Datatype.INT64)
		public Long wtime;
	}
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_List> list;
}
