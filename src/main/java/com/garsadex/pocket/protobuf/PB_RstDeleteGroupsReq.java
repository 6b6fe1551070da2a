package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除部门的请求协议
 * 
 */
public final class PB_RstDeleteGroupsReq extends Message {

	/** 所在单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 所要删除部门的列表 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

	/** 删除对象的操作类型 */
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_RstDeleteOrganType op;

}
