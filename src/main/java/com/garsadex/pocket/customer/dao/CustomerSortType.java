package com.garsadex.pocket.customer.dao;

/**
 * 排序规则
 *
 */
public enum CustomerSortType {
	/** 跟进时间*/
	FOLLOW_TIME,
	
	/** 修改时间*/
	MODIFY_TIME,
	
	/** 创建时间*/
	CREATE_TIME,
	/** 附近的 */
	NEAR_BY,

	/** 最后跟进时间 */
	LAST_FOLLOW_TIME;
}
