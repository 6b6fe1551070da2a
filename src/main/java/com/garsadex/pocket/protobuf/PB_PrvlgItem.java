/*
 * Sync item with a list of INT32 roles, an INT32 type and a list of verifier person IDs.
 * PB_PrvlgManSyncRsp returns a list of these.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrvlgItem extends Message {
	@ProtoField(label = Message.Label.REPEATED, tag = 1, type = Message.Datatype.INT32)
	public List<Integer> roles;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer type;

	@ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT64)
	public List<Long> verify_pids;
}
