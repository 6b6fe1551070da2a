/*
 * Message of six INT32 fields (normal, late, early, outrange, noclock and absenteeism) plus an
 * INT64 worktime, under tags 1 to 7.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PwReportClockStat extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer normal;
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer late;
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer early;
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer outrange;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer noclock;
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer absenteeism;
	/**
	 * worktime is the only INT64 field, so it can hold values beyond the INT32 range of the other
	 * fields.
	 */
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long worktime;
}
