package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 判断客户是否要强制转移
 * 
 */
public final class PB_RstCheckTransferReq extends Message {

	/** 单位ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 客户id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

}
