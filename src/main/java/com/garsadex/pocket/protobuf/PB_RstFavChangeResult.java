package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 收藏返回数据
 * 
 */
public final class PB_RstFavChangeResult extends Message {

	/** 这里的客户ID，均指被收藏人！ */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long pid;

	/** 收藏返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

}
