/*
 * Carries a domain ID, one PB_InnerPerson, a PB_RstImportPersonType mode and an import mark.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstImportPersonReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2)
	public PB_InnerPerson person;
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_RstImportPersonType op;
	/**
	 * This is a plain INT32 rather than an enum field, so decoding accepts any integer, not only
	 * the 0 to 2 of PB_RstImportPersonMark.
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer import_mark;

}
