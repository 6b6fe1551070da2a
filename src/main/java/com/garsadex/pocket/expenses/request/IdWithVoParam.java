/*
 * Pairs an int typeId with one SelfApprovalStepVo, both set by the constructor.
 */
package com.garsadex.pocket.expenses.request;

import com.garsadex.pocket.expenses.vo.SelfApprovalStepVo;

public class IdWithVoParam {
	public int typeId;
	public SelfApprovalStepVo vo;

	public IdWithVoParam(int typeId, SelfApprovalStepVo vo) {
		this.typeId=typeId;
		this.vo=vo;
	}
}
