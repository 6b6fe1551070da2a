/*
 * Per-item outcome that pairs a result code with a person ID, a group ID and that person's
 * PB_PersonGroupInfo within the group.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetPersonGroupInfoResult extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 人 Id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
	/** 组 Id */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long gid;
	/** 人在分组内的身份信息 */
	@ProtoField(tag = 4)
	public PB_PersonGroupInfo pgi;

}
