package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取部门部门日期列表 **/
public final class PB_WaGetGroupAndDateTimeListRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 打卡时间
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaGroupAndDateTimeInfo> group_and_date_time_infos;
}
