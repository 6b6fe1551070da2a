package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * One page of the web list; total counts all matches, not just this page. Note ended uses 0 for
 * more data available.
 */
public final class PB_OrderWebListGetRsp extends Message {

	/**
	 * 结果: 1=失败,0=成功
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 符合查询条件的订单总数
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long total;

	/**
	 * 是否有更多数据 0=TRUE,1=false
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer ended;

	/**
	 * 合同列表
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_Order> orders;
}
