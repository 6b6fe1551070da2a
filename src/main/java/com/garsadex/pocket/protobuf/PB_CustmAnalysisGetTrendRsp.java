/*
 * Trend reply: a result code and a list of PB_Point entries. Each point gives a period from stime
 * to etime and INT32 counts for new customers, follows, visits, orders and money back.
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
public final class PB_CustmAnalysisGetTrendRsp extends Message 
{
	@ProtoField(tag = 1, type = INT32 )
	public Integer result;

	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_Point> points;
		
	/**
	 * Static nested message whose tags 1 to 7 are numbered separately from the outer tags 1 and 2.
	 */
	public static final class PB_Point extends Message 
	{
		@ProtoField(tag = 1, type = INT64 )
		public Long stime;

		@ProtoField(tag= 2, type= INT64)
		public Long etime;

		/**
		 * The counts are INT32, so each is bounded by 2147483647, while the period bounds are
		 * INT64.
		 */
		@ProtoField(tag = 3, type = INT32 )
		public Integer new_custm_cnt;

		@ProtoField(tag = 4, type = INT32 )
		public Integer follow_cnt;
		
		@ProtoField(tag = 5, type = INT32 )
		public Integer visit_cnt;

		@ProtoField(tag = 6, type = INT32 )
		public Integer order_cnt;
        
		@ProtoField(tag = 7, type = INT32 )
		public Integer money_back_cnt;
	}
}
