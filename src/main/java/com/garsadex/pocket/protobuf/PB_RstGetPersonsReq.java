/*
 * Carries a domain ID, a repeated PB_Person list and one PB_PersonContral, all optional and tagged
 * 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonsReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> persons;
	@ProtoField(tag = 3)
	public PB_PersonContral pc;

}
