/*
 * Request message combining a nested PB_PwStatCond with an INT64 pid, an INT32 size and an INT32
 * isshare, under tags 1 to 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetReportStatListReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long pid;
	@ProtoField(tag = 3, type = Datatype.INT32)
    public Integer size;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer isshare;
}
