/*
 * Request message combining a nested PB_PwStatCond with an INT64 pid and an INT32 type, under tags
 * 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetPeopleClockDetailReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
	@ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;
}
