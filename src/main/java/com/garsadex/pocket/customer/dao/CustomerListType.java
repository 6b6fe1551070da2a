package com.garsadex.pocket.customer.dao;

/**
 * 客户列表类型
 *
 */
public enum CustomerListType {
	/** 随访客户列表 */
	FOLLOW,
	/** 我可管理的-抄送 */
	CC_TO_ME,

	/**
	 * No description is given for this list type.
	 */
	CRM_CONTRACT,

	CRM_BP,

	/** 公海 **/
	CUSTOMER_PUBLIC_SEA;
}
