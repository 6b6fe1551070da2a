/*
 * Response message with an INT32 result, repeated PB_List entries and an INT64 ended; each entry
 * holds a pid, an INT32 fulltime and one PB_PwReportClockStat.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetReportStatListRsp extends Message {

	public static final class PB_List extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long pid;
		@ProtoField(tag = 2, type = Datatype.INT32)
		public Integer fulltime;
		@ProtoField(tag = 3)
    	public PB_PwReportClockStat stat;
	}
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/**
	 * list and ended take tags 4 and 5, while tags 2 and 3 are unused here.
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_List> list;
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long ended;
}
