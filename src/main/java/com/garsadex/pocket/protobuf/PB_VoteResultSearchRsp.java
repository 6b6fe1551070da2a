/*
 * Wire response summarising a vote's results: per-option counts as PB_OptionResult entries, the
 * number who voted, the total who could vote, the number who abstained and the creator's pid. Each
 * of these fields is optional and may be absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteResultSearchRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 每个选项的人数统计
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_OptionResult> option_list;
	
	/**
	 * 投票人数
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer vote_persons;
	
	/**
	 * 可被投票的总人数
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer total_persons;
	
	/**
	 * 弃权的人数
	 */
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer abstain_persons;
	
	/**
	 * 投票创建者PID
	 */
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long created_pid;
	
}
