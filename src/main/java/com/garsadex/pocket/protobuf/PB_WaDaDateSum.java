package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 日期统计类型 **/
public final class PB_WaDaDateSum extends Message {

	// 日期 (yyyyMMdd)
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;

	// 上下班类型
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer wa_sign_type;

	// 额外签到类型(休息、加班)(-1为没有)
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer wa_extra_type;

	// 涉及部门列表(去重)
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

	// 正常人数(去重)
	@ProtoField(tag = 10, type = Datatype.INT32)
	public Integer normal;

	// 旷工人数(去重)
	@ProtoField(tag = 9, type = Datatype.INT32)
	public Integer absenteeism;

	// 加班人数(去重)
	@ProtoField(tag = 8, type = Datatype.INT32)
	public Integer extra;

	// 早退人数(去重)
	@ProtoField(tag = 11, type = Datatype.INT32)
	public Integer early;

	// 迟到人数(去重)
	@ProtoField(tag = 12, type = Datatype.INT32)
	public Integer late;

	// 外勤人数(去重)
	@ProtoField(tag = 13, type = Datatype.INT32)
	public Integer out;

	// 上班未签到人数(去重)
	@ProtoField(tag = 14, type = Datatype.INT32)
	public Integer begin_no_sign;

	// 下班未签到人数(去重)
	@ProtoField(tag = 15, type = Datatype.INT32)
	public Integer end_no_sign;

	// 不在考勤规定范围人数
	@ProtoField(tag = 16, type = Datatype.INT32)
	public Integer bound_invalid;
}
