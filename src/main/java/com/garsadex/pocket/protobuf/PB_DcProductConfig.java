package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

//产品配置信息
public final class PB_DcProductConfig extends Message {

	//产品配置信息--长类型
	@ProtoField(tag = 2, type = INT64)
	public Long info;

}
