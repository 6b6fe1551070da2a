package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 打卡获取删除记录列表请求协议 **/
public final class PB_WaGetDeleteListReq extends Message {

	// 最后删除时间
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long last_delete_time;

	// 最后id
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long last_id;

	// 获取个数
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer count;
}
