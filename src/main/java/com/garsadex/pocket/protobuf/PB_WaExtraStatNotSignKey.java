package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 统计未签到人员的主键 **/
public final class PB_WaExtraStatNotSignKey extends Message {

	// 人的id
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;

	// 查看主人第几次补签的没被补签的
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;
}
