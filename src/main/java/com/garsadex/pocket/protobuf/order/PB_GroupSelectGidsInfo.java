/*
 * One group entry in Wire form: gid, an int32 status and parent_gid.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

// gid status映射组织界面的选择状态
public final class PB_GroupSelectGidsInfo extends Message {

	/**
	 * The tags run 3, 2, 4 in declaration order; encoding follows the tag numbers, not the field
	 * order.
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long gid;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer status;

	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long parent_gid;
}
