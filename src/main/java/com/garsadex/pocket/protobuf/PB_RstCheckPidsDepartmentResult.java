package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 检测单条数据结果
 * 
 */
public final class PB_RstCheckPidsDepartmentResult extends Message {

	/** 客户id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;

	/** 最近的归属 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long near_gid;

	/** 最远的归属 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long far_gid;

}
