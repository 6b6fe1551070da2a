package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 判客户是否归属该部门的后台接口
 * 
 */
public final class PB_RstCheckPidsDepartmentReq extends Message {

	/** 审批单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 客户列表 */
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;

	/** 可选部门列表 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

}
