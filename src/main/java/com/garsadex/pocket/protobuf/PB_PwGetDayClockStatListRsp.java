/*
 * Response message returning an INT32 result, a repeated list of INT64 pids, and an INT32 ended
 * value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwGetDayClockStatListRsp extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer ended;
}
