package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 每人的当月有效（撤销删除）的创建时间组（便于统计，当日数，本月当日数，本年当日数） */
public final class PB_PersonStatistics extends Message {

	/** 每人当月创建工作日志的人员ID */
	@ProtoField(tag=1,type=Message.Datatype.INT64)
	public Long pid;
	
	/** 每人的当月有效（撤销删除）的创建时间组（便于统计，当日数，本月当日数，本年当日数） */
	@ProtoField(label=Message.Label.REPEATED,tag=2,type=Message.Datatype.INT64)
	public List<Long> wrdates;
}
