package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 排序操作需要的基本信息 收藏列表显示的信息
 * 
 */
public final class PB_RstFavOp extends Message {

	/** 操作类型 */
	@ProtoField(tag = 1, type = Datatype.ENUM, label = Label.REQUIRED)
	public PB_RstOpType op;

	/** 客户id */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	/** 客户，添加时需要填写。新建的时候需要填写 */
	@ProtoField(tag = 3)
	public PB_Person person;

}
