package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取额外签到统计请求 **/
public final class PB_WaGetExtraStatSumReq extends Message {

	// 人的id
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long id;

	// 日期
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> extra_dates;

	// 判断是否能判断该日期内从始至今是否被添加进删除缓存
	@ProtoField(tag = 3, type = Datatype.BOOL)
	public Boolean deleted;
}
