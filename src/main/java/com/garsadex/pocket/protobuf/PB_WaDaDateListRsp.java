package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取打卡日期列表回复协议 **/
public final class PB_WaDaDateListRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 日期列表
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> dates;

	// 点击日期列表
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> click_dates;
}
