package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 公海客户 个人领取 req
 * 
 */
public final class PB_CustmPublicSeaSelfGetReq extends Message {

	/**
	 * 自领客户cid
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long cid;

}
