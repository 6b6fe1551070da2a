/*
 * Returns a result code with an optional PB_RstUserPermit, the same type that
 * PB_RstGetUserPermitReq sends under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetUserPermitRsp extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2)
	public PB_RstUserPermit permit;

}
