/*
 * Asks for permits in one PB_PmtModule, scoped by type to every user or to a listed set of users.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPermitReq extends Message {

	/**
	 * ALL is wire value 0 and PERSON is 1, and only PERSON calls for uids to be filled.
	 */
	public enum PB_Type {
		@ProtoEnum(0) ALL, // ALL user
		@ProtoEnum(1) PERSON, // assigned user
	}

	@ProtoField(tag = 1, type = Datatype.ENUM)
	public PB_Type type;

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> uids; // assigned uids, needed iff type == PERSON

	/**
	 * module is tag 3, placed after uids, and PB_GetPermitRsp echoes it back in a field of the
	 * same name.
	 */
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_PmtModule module;

}
