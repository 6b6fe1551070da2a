/*
 * Single outcome holding a result code, a person ID and a PB_Person; each is boxed, so it stays
 * null when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetPersonResult extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 人 Id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
	/** 人 */
	@ProtoField(tag = 3)
	public PB_Person person;

}
