/*
 * Returns a required result code and a required PB_GetPersonPrivilegeOp, plus lists of
 * PB_Privilege entries and PB_PrivilegeRecordVersionInfo entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPersonPrivilegeRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32, label = Label.REQUIRED)
	public Integer result; // 0=succ, other==fail

	/**
	 * Marked required like result, while privileges and version_infos are repeated and may be
	 * empty.
	 */
	@ProtoField(tag = 2, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_GetPersonPrivilegeOp op;

	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_Privilege> privileges;

	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_PrivilegeRecordVersionInfo> version_infos;

}
