package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//获取省市县地区列表 请求
public final class PB_DcGetAreaListReq extends Message {

	//上级地区代码
	@ProtoField(tag = 1, type = INT32)
	public Integer parent_code;

	//类型
	@ProtoField(tag = 2, type = INT32)
	public Integer type;

}
