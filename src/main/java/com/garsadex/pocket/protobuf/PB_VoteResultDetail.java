/*
 * Wire message holding one page of pids for a detail query. total_persons counts everyone
 * matching, not just this page; next_pid is the start pid for the next request, and -1 means
 * nothing is left.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VoteResultDetail extends Message {
	
	/**
	 * 子编号 -1表示所有总的统计结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer sub_id;
	
	/**
	 * 用于下次查询所需要的起始pid  -1表示全部查询完毕
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long next_pid;
	
	/**
	 * 被访问人的总人数(这里的人数不是单次返回的数量)
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer total_persons;
	
	/**
	 * 具体返回的PID列表
	 */
	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;
	
}
