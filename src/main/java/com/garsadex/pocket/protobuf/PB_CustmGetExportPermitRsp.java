/*
 * Reply pairing an INT32 result code with allow_export, which is null when absent and must be
 * checked before it is unboxed and compared.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetExportPermitRsp extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	/**
	 * 是否可以导出，1：允许，0：不允许
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer allow_export;
}
