/*
 * Carries a required PB_RstOpType op, an optional INT64 pid and an optional nested PB_InnerPerson;
 * without op the message is not valid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetGimPersonRsp extends Message {

	/**
	 * 操作类型
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
	public PB_RstOpType op;

	/**
	 * 人员id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	/**
	 * 人员数据
	 */
	@ProtoField(tag = 3)
	public PB_InnerPerson person;

}
