package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 创建部门的返回协议
 * 
 */
public final class PB_RstCreateGroupsRsp extends Message {

	/** 批量创建部门的总体结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 每个部门的创建部门的结果列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstCreateGroupResult> results;

}
