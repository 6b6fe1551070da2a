/*
 * Returns a result code, the list of PB_Permit entries and the PB_PmtModule they belong to.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetPermitRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result; // 0=succ, other==fail

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Permit> perms;

	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_PmtModule module;

}
