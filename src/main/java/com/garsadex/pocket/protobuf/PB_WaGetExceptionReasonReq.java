package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取考勤异常原因 **/
public final class PB_WaGetExceptionReasonReq extends Message {

	// 用户身份类型
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.ENUM)
	public PB_WaUserType user_type;

	// 查询辅助id (如果user_type为部门则填gid，如果user_type为人员则填pid)
	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.INT64)
	public Long id;

	// 人的id
	@ProtoField(tag = 3, label = Label.REQUIRED, type = Datatype.INT64)
	public Long pid;

	// 打卡类型
	@ProtoField(tag = 4, label = Label.REQUIRED, type = Datatype.ENUM)
	public PB_WaType wa_type;

	// 日期（yyyyMMdd）
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long date;

	// 次数
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer index;

	// 加课架构额外类型(如果wa_type是 PB_WaType.WA_EXTRA_TYPE 才有意义)
	@ProtoField(tag = 7, type = Datatype.INT32)
	public Integer extra_type;

	// 是否判断该日期从始至今是否被添加进删除缓存判断
	@ProtoField(tag = 8, type = Datatype.BOOL)
	public Boolean deleted;
}
