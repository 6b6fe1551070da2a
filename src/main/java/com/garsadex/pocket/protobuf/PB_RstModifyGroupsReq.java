/*
 * Batch group modify message holding a domain ID, a PB_Group list and a required PB_GroupContral.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstModifyGroupsReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Group> groups;
	/** 组操作节制 */
	@ProtoField(tag = 3, label = Label.REQUIRED)
	public PB_GroupContral gc;

}
