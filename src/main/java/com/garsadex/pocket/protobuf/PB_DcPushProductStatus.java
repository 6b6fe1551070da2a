package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

//推送产品运营状态
public final class PB_DcPushProductStatus extends Message {

	//产品名
	@ProtoField(tag = 1, type = STRING)
	public String product_name;

	// 产品状态
	@ProtoField(tag = 2, type = INT32)
	public Integer status;
	
	// 产品(某企业)购买截止时间
	@ProtoField(tag = 3, type = INT64)
	public Long end_time;
	
	// 附加信息
	@ProtoField(tag = 4, type = STRING)
	public String attr;
	
	// 试用
	@ProtoField(tag = 5, type = INT32)
	public Integer tryout;
	
}
