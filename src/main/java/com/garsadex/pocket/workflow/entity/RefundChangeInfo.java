/*
 * Pairs old and new refund records with the keys of the changed fields. Both records are read from
 * the oldBackpay and newBackpay JSON keys.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 退款数据变更信息
 */
public class RefundChangeInfo {

	@SerializedName("oldBackpay")
	public CrmRefundInfo oldRefund;

	@SerializedName("newBackpay")
	public CrmRefundInfo newRefund;
	
    // 更改明细
	@SerializedName("modifyNames")
	public ArrayList<ModifiedRefundField> modifyNames;
	
	// 变更项
	public class ModifiedRefundField {

		@SerializedName("key")
		public String key;
	}
}
