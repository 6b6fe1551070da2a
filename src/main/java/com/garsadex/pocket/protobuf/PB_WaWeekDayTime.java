/*
 * Message of an optional INT32 day, begin_work and end_work PB_WaTime submessages, and a repeated
 * list of PB_WaBaseInfo entries at tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaWeekDayTime extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer day;

	@ProtoField(tag = 2)
	public PB_WaTime begin_work;

	@ProtoField(tag = 3)
	public PB_WaTime end_work;
	
    // 第4个字段用来支持多个时间段
    @ProtoField(tag = 4, label = Label.REPEATED)
    public List<PB_WaBaseInfo> work_times;
}
