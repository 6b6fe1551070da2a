/*
 * Carries a domain ID, one PB_InnerPerson and an optional INT64 transfer ID, with no list, so it
 * covers a single person.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstModifyInnerPersonReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2)
	public PB_InnerPerson person;
	/**转移到新部门*/
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long transfer;

}
