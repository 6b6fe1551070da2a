package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除部门的返回协议
 * 
 */
public final class PB_RstDeleteGroupsRsp extends Message {

	/** 总体返回结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 删除部门的结果列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstDeleteGroupResult> results;

}
