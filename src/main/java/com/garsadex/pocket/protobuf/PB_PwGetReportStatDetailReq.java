/*
 * Request message pairing a nested PB_PwStatCond with a repeated list of INT64 pids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetReportStatDetailReq extends Message {
	
	@ProtoField(tag = 1)
    public PB_PwStatCond cond;
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;
}
