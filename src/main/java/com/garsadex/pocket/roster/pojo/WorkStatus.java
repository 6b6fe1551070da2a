package com.garsadex.pocket.roster.pojo;

/**
 * Employment status of a contact, from invited through active to left or on leave.
 */
public enum WorkStatus {
	/** 新邀请的联系人*/
	INIT, 
	/** 受邀了但是还没有激活的联系人*/
	AUTHED, 
	/** 在职*/
	ON_WORK, 
	/** 离职*/
	UN_WORK, 
	/** 请假*/
	LEAVE;
}
