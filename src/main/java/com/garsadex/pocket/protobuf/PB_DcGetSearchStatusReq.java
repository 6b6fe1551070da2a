package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;

//获取产品的运营状态 请求
public final class PB_DcGetSearchStatusReq extends Message {
	
	
}
