package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 已删除的打卡结构 **/
public final class PB_WaDeleteInfo extends Message {

	// 打卡信息
	@ProtoField(tag = 1)
	public PB_WaInfo wa_info;

	// 删除时间
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long delete_time;
}
