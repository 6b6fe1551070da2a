package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//根据国家, 获取地区信息 请求
public final class PB_DcGetAreaStateReq extends Message {

	//地区代码
	@ProtoField(tag = 1, type = INT32)
	public Integer area_state_code;

	//版本号
	@ProtoField(tag = 2, type = INT32)
	public Integer version;

}
