/*
 * Wire message that bundles any number of time ranges with a PB_LookPerson selection and two int32
 * values; its nested PB_Time is a separate type from PB_CustInOrderGetReq.PB_Time, even though the
 * two have the same fields and tags.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustInOrderGetByTimeReq extends Message {

	/**
	 * Repeated, so each PB_Time is written as its own tag-1 entry and list order is kept.
	 */
	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_Time> times;

	@ProtoField(tag = 2)
	public PB_LookPerson look_person;
	
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer type;
	
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer findall;
	
	public static final class PB_Time extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;
		
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;
	}

}
