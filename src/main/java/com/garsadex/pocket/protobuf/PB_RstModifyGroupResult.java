/*
 * Per-group modify outcome holding a result code, an updated version and the PB_Group.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstModifyGroupResult extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 更新后的版本，更新成功才会有 */
	@ProtoField(tag = 2, type = Datatype.UINT32)
	public Integer udversion;
	/** 组 */
	@ProtoField(tag = 3)
	public PB_Group group;

}
