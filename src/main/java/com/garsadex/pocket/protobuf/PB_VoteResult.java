/*
 * Wire message recording one voter's ballot: the voter pid, the chosen PB_OptionResult entries,
 * repeated so several can be given, and the vote time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteResult extends Message {
	
	/**
	 * 投票人PID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;
	
	/**
	 * 投票结果
	 */
	@ProtoField(label = Label.REPEATED, tag = 2)
	public List<PB_OptionResult> option_results;
	
	/**
	 * 投票时间
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long vote_time;
	
}
