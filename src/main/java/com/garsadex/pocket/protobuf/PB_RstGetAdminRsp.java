package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取管理员协议
 * 
 */
public final class PB_RstGetAdminRsp extends Message {

	/** 获取管理员结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 管理员列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> admins;

	/** 要删除的 */
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> deletes;

	/** 没有做出改变的 */
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> no_changes;

}
