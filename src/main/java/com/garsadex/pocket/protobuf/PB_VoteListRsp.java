/*
 * Wire response with a REQUIRED result code and three repeated PB_VoteInfo lists, split into the
 * general vote list, the votes whose results may be viewed and the votes whose details may be
 * viewed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteListRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 通用投票列表
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_VoteInfo> info_list;
	
	/**
	 * 可以查看结果的投票列表
	 */
	@ProtoField(label = Label.REPEATED, tag = 3)
	public List<PB_VoteInfo> result_list;
	
	/**
	 * 可以查看投票详情的问卷列表
	 */
	@ProtoField(label = Label.REPEATED, tag = 4)
	public List<PB_VoteInfo> detail_list;
	
}
