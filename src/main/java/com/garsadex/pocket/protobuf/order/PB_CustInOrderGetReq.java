/*
 * Wire request with two separate time ranges, follow_time and nfollow_time, each a nested PB_Time
 * of two int64 values, plus a PB_LookPerson selection and an int32 findall value.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustInOrderGetReq extends Message {

	public static final class PB_Time extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long stime;
		
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long etime;
	}
	
	@ProtoField(tag = 1)
	public PB_Time follow_time;

	@ProtoField(tag = 2)
	public PB_Time nfollow_time;

	@ProtoField(tag = 3)
	public PB_LookPerson look_person;
	
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer findall;
}
