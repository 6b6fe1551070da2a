package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 创建部门的请求协议
 * 
 */
public final class PB_RstCreateGroupsReq extends Message {

	/** 单位的id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 部门创建列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_GroupCreate> groups;

}
