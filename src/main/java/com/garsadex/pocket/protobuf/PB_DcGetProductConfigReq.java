package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//获取多个产品的配置信息 请求
public final class PB_DcGetProductConfigReq extends Message {

	//产品名-列表
	@ProtoField(tag = 1, type = STRING, label = REPEATED)
	public List<String> product_name;

}
