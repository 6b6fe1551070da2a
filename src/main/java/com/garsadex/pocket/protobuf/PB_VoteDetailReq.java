/*
 * Wire request for one page of people in a vote, filtered by info_type and by sub_id, where -1
 * means all options together. Paging uses start_pid and count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VoteDetailReq extends Message {

	/**
	 * 问卷ID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long vote_id;

	/**
	 * 子编号 -1为总的
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer sub_id;
	
	/**
	 * 具体信息
	 */
	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_VoteInfoType info_type;
	
	/**
	 * 用户pid
	 */
	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REQUIRED)
	public Long pid;
	
	/**
	 * Set to the next_pid returned in the previous PB_VoteResultDetail to continue paging.
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long start_pid;//起始人的pid
	
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer count;//返回个数
}
