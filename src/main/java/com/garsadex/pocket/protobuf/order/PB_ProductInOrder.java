package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Product line in an order; new_sell_count holds fractional quantities the INT64 sell_count
 * cannot.
 */
public final class PB_ProductInOrder extends Message {

	/**
	 * 产品id
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long product_id;

	/**
	 * 产品版本
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long version;

	/**
	 * 产品名称
	 */
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String product_name;

	/**
	 * 单价
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long price;

	/**
	 * 数量
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long sell_count;

	/**
	 * 折扣
	 */
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer discount;

	/**
	 * 销售金额
	 */
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long sell_money;

	/**
	 * 描述
	 */
	@ProtoField(tag = 8, type = Datatype.STRING)
	public String desc;

	/**
	 * 浮点的销售数量
	 */
	@ProtoField(tag = 9, type = Datatype.DOUBLE)
	public Double new_sell_count;
}
