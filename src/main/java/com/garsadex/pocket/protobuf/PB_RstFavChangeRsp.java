package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 收藏返回数据
 * 
 */
public final class PB_RstFavChangeRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 每条数据的返回 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstFavChangeResult> results;

}
