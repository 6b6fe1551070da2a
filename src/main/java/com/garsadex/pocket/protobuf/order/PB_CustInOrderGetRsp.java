/*
 * Wire reply with an int32 result, two flat int64 id lists, and two lists of PB_Custm entries that
 * each carry a cid, a pid and a price as int64 values.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustInOrderGetRsp extends Message {

	public static final class PB_Custm extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64)
		public Long cid;
		
		@ProtoField(tag = 2, type = Datatype.INT64)
		public Long pid;
		
		/**
		 * price is a bare int64 with no unit field beside it, unlike PB_Order, which carries its
		 * price and unit as separate fields.
		 */
		@ProtoField(tag = 3, type = Datatype.INT64)
		public Long price;
	}
	
	//返回结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	//跟进未成交的客户id
	@ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
	public List<Long> follow_cids;

	//没跟进但有成交的客户id
	@ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
	public List<Long> nfollow_cids;

	//存在已完成订单的客户id和自己id
	@ProtoField(label = Label.REPEATED, tag = 4)
	public List<PB_Custm> cust_order;
	
	//存在回款的客户id和自己id
	@ProtoField(label = Label.REPEATED, tag = 5)
	public List<PB_Custm> cust_rp;
	
}
