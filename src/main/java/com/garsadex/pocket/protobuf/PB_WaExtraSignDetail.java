package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 额外签到记录 **/
public final class PB_WaExtraSignDetail extends Message {

	// 签到类型
	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_WaType type;

	// 签到时间
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long sign_time;

	// 签到范围类型
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_WaSignRangeType range_type;

	// 上班补签原因 (ATTACHMENT)，使用该协议只是为了记录类型和路径
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_Attachment> reasons;

	// 范围内签到是否合法
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer wifi_sign_match_type;

	// 从几何位置得到的签到点类型(客户端并不使用)
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer point_type;

	// 绑定的几何位置点的类型(三类)
	@ProtoField(tag = 7, type = Datatype.INT32)
	public Integer bound_type;
}
