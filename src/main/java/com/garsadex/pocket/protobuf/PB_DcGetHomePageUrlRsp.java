package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

//获取官网url 应答
public final class PB_DcGetHomePageUrlRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//官网url地址
	@ProtoField(tag = 2, type = STRING)
	public String home_page_url;

}
