package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//设置产品的配置信息 应答
public final class PB_DcSetProductConfigRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

}
