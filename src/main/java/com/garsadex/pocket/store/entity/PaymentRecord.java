/*
 * Gson-mapped payment record: the purchase count, the payment time as a string, and the items list
 * read from the key items.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 充值记录
 */
public class PaymentRecord {
	@SerializedName("count")
	public int count;//购买总数量
	@SerializedName("payTime")
	public String payTime;//支付时间
	public List<ServerItemInfo> items;//商品列表
}
