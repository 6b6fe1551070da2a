package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

//请求开通企业私有部署 应答
public final class PB_DcGetPrivateInfoRsp extends Message {

	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	// 私有化部署信息
	@ProtoField(tag = 2)
	public PB_DcPrivateInfo info;

}
