/*
 * Pairs the old order, read as CrmOrderInfo, with the new order, read as CrmOrderInfoNew, and
 * lists each changed field by key and name.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 订单数据变更信息
 */
public class OrderChangeInfo {

	@SerializedName("oldOrder")
	public CrmOrderInfo oldOrder;

	@SerializedName("newOrder")
	public CrmOrderInfoNew newOrder;
	
    // 更改明细
	@SerializedName("modifyNames")
	public ArrayList<ModifiedOrderField> modifyNames;
	
	// 变更项
	public class ModifiedOrderField {
		@SerializedName("key")
		public String key;
		@SerializedName("name")
		public String name;
	}
}
