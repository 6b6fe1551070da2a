package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 判断返回强制转移
 * 
 */
public final class PB_RstCheckTransferRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 是否强制转移 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer need_transfer;

}
