/*
 * Wire message pairing one PB_VoteOption with the repeated PB_VotePersonDetail entries for the
 * people counted under that option.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteItemDetail extends Message {

	/**
	 * 投票选项
	 */
	@ProtoField(tag = 1)
	public PB_VoteOption vote_item;
	
	/**
	 * 具体的人员统计结果
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_VotePersonDetail> person_detail;
}
