package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 记录签到 **/
public final class PB_WaExtraPersonSignDetail extends Message {

	// 人的id
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long pid;

	// 同步下来的签到时间 (以下两个参数两者存其一)
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long order_id;

	// 离线自己产生的签到记录 (以下两个参数两者存其一)
	@ProtoField(tag = 3)
	public PB_WaExtraSignTime extra_sign_time;

	// 该额外签到的所有的签到类型
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_WaExtraSignDetail> sign_details;
}
