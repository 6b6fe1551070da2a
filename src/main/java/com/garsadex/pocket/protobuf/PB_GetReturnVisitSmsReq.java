/*
 * Requests SMS text for a PB_ReturnVisitType and an rvid, passing cname and dname as optional
 * strings and gender as an optional int32 code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetReturnVisitSmsReq extends Message {

	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_ReturnVisitType type;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long rvid;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String cname;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer gender;
	
	@ProtoField(tag = 5, type = Datatype.STRING)
	public String dname;

}
