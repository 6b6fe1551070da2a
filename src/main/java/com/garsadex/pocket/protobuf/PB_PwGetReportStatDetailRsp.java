/*
 * Response message with an INT32 result and repeated PB_Detail entries, each pairing one INT64 pid
 * with one PB_PwReportClockStat.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetReportStatDetailRsp extends Message {
	
	public static final class PB_Detail extends Message {
		
		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long pid;
		@ProtoField(tag = 2)
    	public PB_PwReportClockStat stat;
	}
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Detail> details;

}
