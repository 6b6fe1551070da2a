/*
 * Holders of a privilege record, given as person IDs and group IDs. Either list can be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrivilegeOwner extends Message {
	@ProtoField(label = Message.Label.REPEATED, tag = 1, type = Message.Datatype.INT64)
	public List<Long> pids; // 拥有权限的人

	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
	public List<Long> gids; // 拥有权限的分组
}
