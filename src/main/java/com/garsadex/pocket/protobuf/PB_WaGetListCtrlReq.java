package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取考勤信息列表请求 **/
public final class PB_WaGetListCtrlReq extends Message {

	// 请求获取考勤信息的起始位置
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer start;

	// 请求获取考勤信息的个数
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	// 请求获取考勤信息是否为逆序
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_WaGetListOrderType order_type;

	// 签到类型控制(签到回复之外的信息获取)
	@ProtoField(tag = 4)
	public PB_WaSyncSignCtrl ctrl;
}
