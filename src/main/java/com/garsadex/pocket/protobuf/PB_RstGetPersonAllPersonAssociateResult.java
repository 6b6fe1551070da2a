/*
 * One association entry: a required operation type, the counterpart person's ID and a
 * PB_PersonPersonInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetPersonAllPersonAssociateResult extends Message {

	/** 操作类型 */
	@ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_RstOpType op;
	/** 相对人 ID */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long a_pid;
	/**
	 * Wire leaves this null when the field is absent.
	 */
	@ProtoField(tag = 3)
	public PB_PersonPersonInfo ppi;

}
