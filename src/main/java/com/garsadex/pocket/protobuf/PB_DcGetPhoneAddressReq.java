package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

//获取手机归属地 请求
public final class PB_DcGetPhoneAddressReq extends Message {

	//手机号
	@ProtoField(tag = 1, type = STRING)
	public String phone;
    
}
