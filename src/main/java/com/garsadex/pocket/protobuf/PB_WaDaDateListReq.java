package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取打卡日期列表请求协议 **/
public final class PB_WaDaDateListReq extends Message {

	// 当前显示的date
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long date;

	// 前、后查多少个月
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;
}
