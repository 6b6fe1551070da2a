package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 额外签到统计 **/
public final class PB_WaExtraStatSum extends Message {

	// 日期
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long date;

	// 错误码
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer result;

	// 签到总人数
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer extra_sign;

	// 未签到总人数
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer extra_not_sign;

	// 签到位置
	@ProtoField(tag = 10)
	public PB_WaPosition extra_position;

	// 签到wifi列表
	@ProtoField(tag = 11, label = Label.REPEATED)
	public List<PB_WaWifiInfo> wifi_infos;

	// 服务器返回位置坐标类型
	@ProtoField(tag = 12, type = Datatype.INT32)
	public Integer location_type;

	//额外签到位置列表
	@ProtoField(tag = 13, label = Label.REPEATED)
	public List<PB_WaPosition> extra_positions;
}
