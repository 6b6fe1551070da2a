/*
 * Push message carrying only the ID of the changed privilege record.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrivilegeChangePush extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long id; // 修改权限记录表对应的id
}
