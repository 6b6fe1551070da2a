package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 额外签到部分时间结构1 **/
public final class PB_WaExtraSignTime extends Message {

	// 上班打卡时间
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long begin_work_sign_time;

	// 下班打卡时间
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long end_work_sign_time;
}
