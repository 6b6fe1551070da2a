package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取考勤异常原因回复 **/
public final class PB_WaGetExceptionReasonRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 异常原因
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Attachment> reason;

	// 围栏类型
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer bound_type;
}
