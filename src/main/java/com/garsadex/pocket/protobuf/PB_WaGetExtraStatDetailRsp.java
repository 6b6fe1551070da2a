package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 请求签到详情回复 **/
public final class PB_WaGetExtraStatDetailRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 签到详情
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaExtraPersonSignDetail> extra_sign_details;

	// 未签到详情
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_WaExtraPersonNotSignDetail> extra_not_sign_details;
}
