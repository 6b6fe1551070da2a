/*
 * Serializable holder of pending approval, payment and submitted counts, each paired with a
 * version number; it has only public fields and no logic.
 */
package com.garsadex.pocket.expenses.pojo;

import java.io.Serializable;

/**
 * 报销数目
 * 
 *
 */
public class ReimReordCount implements Serializable {

	private static final long serialVersionUID = 4428164431213957399L;
	/** 待审批的报销总数 **/
	public int approveCount;
	/** 待付款的报销总数 **/
	public int payCount;
	/** 审批版本号 **/
	public int approveVersion;
	/** 待付款的版本号 **/
	public int payVersion;
	/** 我发出的版本号 **/
	public int submitVersion;
	/** 我发出的报销总个数 **/
	public int submitCount;
}
