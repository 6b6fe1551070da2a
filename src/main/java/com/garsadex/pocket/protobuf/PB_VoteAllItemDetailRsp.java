/*
 * Wire response pairing a result code with per-option details, each PB_VoteItemDetail holding an
 * option and the people listed under it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteAllItemDetailRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 所有选项详细统计结果
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_VoteItemDetail> item_details;
	

}
