/*
 * Request message combining a nested PB_PwStatCond with an INT32 type and an INT64 pid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetReportItemStatReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer type;
	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long pid;
}
