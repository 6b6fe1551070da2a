/*
 * Trend request made of person and group id lists, a list of PB_Time periods and an INT32 type.
 * Each PB_Time gives one period as stime and etime. PB_Time is declared as a nested message inside
 * this class.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * 客户分析获取趋势信息
 */
public final class PB_CustmAnalysisGetTrendReq extends Message 
{

	// 人员
	@ProtoField(tag = 1, type = INT64, label= REPEATED)
	public List<Long> pids;

	// 群组
	@ProtoField(tag = 2, type = INT64, label= REPEATED)
	public List<Long> gids;

    // 时间段
	@ProtoField(tag = 3, label= REPEATED)
	public List<PB_Time> times;

	/**
	 * type is a single optional INT32; its allowed values are not defined in this class.
	 */
	@ProtoField(tag = 4, type = INT32 )
	public Integer type;
	
	
	/**
	 * Static nested, so it can be created without an enclosing request; its tags 1 and 2 are
	 * numbered separately from the outer message.
	 */
	public static final class PB_Time extends Message 
	{
		@ProtoField(tag = 1, type = INT64 )
		public Long stime;

		@ProtoField(tag = 2, type = INT64 )
		public Long etime;
	}
}
