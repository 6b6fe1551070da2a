/*
 * Gson-mapped result of creating an order: the trade id, plus the pay-type codes read from the
 * JSON key hidePayType.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 创建订单的返回值
 */
public class CreateOrderResult  {
	@SerializedName("hidePayType")
	public ArrayList<Integer> hidePayTypes;
	@SerializedName("tradeId")
	public String tradeId;

	@Override
	public String toString() {
		return "CreateOrderResult{" +
				"hidePayType=" + hidePayTypes +
				", tradeId='" + tradeId + '\'' +
				'}';
	}
}
