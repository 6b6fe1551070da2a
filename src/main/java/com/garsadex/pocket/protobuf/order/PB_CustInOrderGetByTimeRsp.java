/*
 * Wire reply that returns an int32 result and two lists, ocusts and rcusts, of the same
 * PB_CustTime shape. Each element pairs one int64 time range with its own repeated list of cid
 * values.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustInOrderGetByTimeRsp extends Message {
	
	public static final class PB_CustTime extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;
		
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;

		@ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
		public List<Long> cid;
	}
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_CustTime> ocusts;

	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_CustTime> rcusts;
}
