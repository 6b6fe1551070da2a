package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取考勤信息列表请求 **/
public final class PB_WaGetListReq extends Message {

	// 请求获取考勤信息的节点，0表示第一次获取
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long last_id;

	// 请求获取考勤信息的个数
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	// 请求获取考勤信息是否为逆序
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_WaGetListOrderType order_type;

	// 上下班类型(-1或者缺省表示查看所有类型)
	@ProtoField(tag = 4, type = Datatype.ENUM)
	public PB_WaSignType sign_type;
}
