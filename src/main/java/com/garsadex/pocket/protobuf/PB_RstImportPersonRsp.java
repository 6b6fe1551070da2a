/*
 * Import outcome of a result code and a person ID, both boxed, so null means the field was absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstImportPersonRsp extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 人 Id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

}
