package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

//获取手机归属地 应答
public final class PB_DcGetPhoneAddressRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
    public Integer result;
	
	//省
	@ProtoField(tag = 2, type = STRING)
    public String province;

	//市
	@ProtoField(tag = 3, type = STRING)
    public String city;
    
}
