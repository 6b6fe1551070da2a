package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取部门日期统计列表请求协议 **/
public final class PB_WaDaDateSumListReq extends Message {

	// 部门gid(不传为获取所有统计)
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;

	// 前、后加多少天
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer count;

	// 当前显示的date(yyyyMMdd)
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long date;
}
