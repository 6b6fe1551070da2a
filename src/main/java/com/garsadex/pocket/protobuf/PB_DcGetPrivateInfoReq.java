package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

//请求开通企业私有部署
public final class PB_DcGetPrivateInfoReq extends Message {

	//did
	@ProtoField(tag = 1, type = INT64)
	public Long did;

}
