package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 部门客户的加入退出
 * 
 */
public final class PB_RstGMPersonChangeReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 部门客户 调整到哪个部门 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long gid;

	/** 操作类型 加入 退出 */
	@ProtoField(tag = 3, type = Datatype.ENUM)
	public PB_RstGMPersonChangeType op;

	/** 客户列表 */
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;

	/** 通知内容 */
	@ProtoField(tag = 5, type = Datatype.ENUM)
	public PB_GroupNotifyType gnt;

}
