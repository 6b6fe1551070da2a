package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//根据国家, 获取地区信息 应答
public final class PB_DcGetAreaStateRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	// 某国地区信息
	@ProtoField(tag = 2)
	public PB_DcAreaState area_state;

}
