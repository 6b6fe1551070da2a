/*
 * Pairs the old and new payment-collection records of a change with the keys of the fields that
 * changed, as read from JSON.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 回款数据变更信息
 */
public class BackpayChangeInfo {

	@SerializedName("oldBackpay")
	public CrmBackpayInfo oldBackpay;

	@SerializedName("newBackpay")
	public CrmBackpayInfo newBackpay;
	
    // 更改明细
	@SerializedName("modifyNames")
	public ArrayList<ModifiedBackpayField> modifyNames;
	
	// 变更项
	public class ModifiedBackpayField {

		@SerializedName("key")
		public String key;
	}
}
