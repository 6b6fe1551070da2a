package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//设置开机画面 应答
public final class PB_DcSetStartImageRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//设置的版本号
	@ProtoField(tag = 2, type = INT32)
	public Integer version;

}
