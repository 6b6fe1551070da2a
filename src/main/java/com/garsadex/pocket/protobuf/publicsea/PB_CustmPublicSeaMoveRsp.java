package com.garsadex.pocket.protobuf.publicsea;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 公海客户 移入/移除 rsp
 * 
 */
public final class PB_CustmPublicSeaMoveRsp extends Message {

	/**
	 * 返回值
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 协助的客户
	 */
	@ProtoField(tag = 2)
	public PB_Customer custm;

}
