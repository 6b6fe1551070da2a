package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取打卡日期详情回复协议 **/
public final class PB_WaDaDateDetailRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 签到详情
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaPersonSignDetail> sign_details;

	// 未签到详情
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_WaPersonNotSignDetail> not_sign_details;

	// 正常总人数列表
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> normal_pids;

	// 旷工总人数列表
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> absenteeism_pids;
}
