package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

//VIP客户经理通知 请求
public final class PB_DcGetVipAssistantReq extends Message {

	//did
	@ProtoField(tag = 1, type = INT64)
	public Long did;

}
