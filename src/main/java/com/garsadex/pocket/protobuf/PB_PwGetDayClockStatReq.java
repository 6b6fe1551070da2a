/*
 * Request message holding a nested PB_PwStatCond under tag 1 and an INT32 split under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwGetDayClockStatReq extends Message {

	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer split;
}
