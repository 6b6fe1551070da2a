package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//获取产品的运营状态 应答
public final class PB_DcGetSearchStatusRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	// 产品状态
	@ProtoField(tag = 2, type = INT32)
	public Integer status;
	
}
