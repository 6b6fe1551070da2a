/*
 * Per-item outcome for person-to-person info: a result code, the person ID, the counterpart person
 * ID and a PB_PersonPersonInfo, each optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetPersonPersonInfoResult extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 人 Id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
	/** 相对人 Id */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long a_pid;
	@ProtoField(tag = 4)
	public PB_PersonPersonInfo ppi;

}
