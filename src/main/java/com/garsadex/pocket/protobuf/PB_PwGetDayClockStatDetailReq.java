/*
 * Request message combining a nested PB_PwStatCond with an INT32 type and INT64 pid and sf_id;
 * sf_id sits on tag 5, and tag 4 is unused in this class.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetDayClockStatDetailReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;
	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid;
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long sf_id;
}
