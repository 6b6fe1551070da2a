/*
 * Matches PB_GetGimGroupRsp tag for tag except that tag 3 holds a PB_Group; op is required, while
 * gid and group are optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetGmGroupRsp extends Message {

	/**
	 * 操作类型
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
	public PB_RstOpType op;

	/**
	 * 组id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long gid;

	/**
	 * 组数据
	 */
	@ProtoField(tag = 3)
	public PB_Group group;

}
