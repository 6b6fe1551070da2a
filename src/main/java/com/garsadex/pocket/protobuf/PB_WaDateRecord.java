package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 记录每日位置信息和签到情况 **/
public final class PB_WaDateRecord extends Message {

	// 人的id
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long id;

	// 日期
	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.INT32)
	public Integer date;

	// 签到记录
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_WaDateStatus> status;

	// 位置信息
	@ProtoField(tag = 4)
	public PB_WaPosition position;

	// 工作模式
	@ProtoField(tag = 5, type = Datatype.ENUM)
	public PB_WaMode mode;

	// wifi列表
	@ProtoField(tag = 6, label = Label.REPEATED)
	public List<PB_WaWifiInfo> wifi_infos;

	// 中转站用服务器返回的坐标类型(0代表百度坐标)
	@ProtoField(tag = 7, type = Datatype.INT32)
	public Integer location_type;

	// 允许签到的位置列表信息
	@ProtoField(tag = 8, label = Label.REPEATED)
	public List<PB_WaPosition> positions;
}
