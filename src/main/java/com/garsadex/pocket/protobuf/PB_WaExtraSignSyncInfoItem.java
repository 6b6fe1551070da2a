package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 额外加班同步项 **/
public final class PB_WaExtraSignSyncInfoItem extends Message {

	// 项的类型
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_WaType type;

	// 签到结果
	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_WaSignResult result;

	// 签到时间
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long sign_wa_time;

	// 限定为多次补签
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer index;

	// 几何围栏类型
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer bound_type;
}
