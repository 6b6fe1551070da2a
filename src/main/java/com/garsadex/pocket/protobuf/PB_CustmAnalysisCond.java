/*
 * Filter for customer analysis: a time range from stime to etime, lists of person and group ids,
 * and an INT32 time_type that is not typed as an enum.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 客户分析条件
 */
public final class PB_CustmAnalysisCond extends Message 
{

	@ProtoField(tag = 1, type= INT64)
	public Long stime;

	@ProtoField(tag = 2, type = INT64)
	public Long etime;

	/**
	 * Repeated INT64 list, so an empty list sends no entries at all.
	 */
	@ProtoField(tag = 3, type = INT64, label = REPEATED)
	public List<Long> pids;

	/**
	 * Repeated INT64 list of group ids, sent alongside pids under a separate tag.
	 */
	@ProtoField(tag = 4, type = INT64, label = REPEATED)
	public List<Long> gids;
	
	//0: 全年 ， 1：月 ， 2：季度
	@ProtoField(tag = 5, type = INT32)
	public Integer time_type;
}
