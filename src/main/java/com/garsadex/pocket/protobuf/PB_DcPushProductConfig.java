package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

//推送产品配置
public final class PB_DcPushProductConfig extends Message {
	//产品名
	@ProtoField(tag = 1, type = STRING)
    public String product_name;

	//配置信息
	@ProtoField(tag = 2)
    public PB_DcProductConfig config;
}
