package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

//设置组产品的配置信息
public final class PB_DcSetPackProductConfigReq extends Message {

	//产品名
	@ProtoField(tag = 1, type = STRING)
	public String product_name;

	//配置信息
	@ProtoField(tag = 2)
	public PB_DcPackConfig config;

}
