package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 签到状态 **/
public final class PB_WaDateStatus extends Message {

	// 签到类型
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.ENUM)
	public PB_WaType type;

	// 签到结果
	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.ENUM)
	public PB_WaStatus status;

	// 签到时间
	@ProtoField(tag = 3)
	public PB_WaTime time;

	// 限定为多次补签
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer index;
}
