/*
 * Carries either a list of ids (type 3) or one purchase line (type 2); the no-argument constructor
 * leaves type 0 and both fields null.
 */
package com.garsadex.pocket.expenses.request;

import com.garsadex.pocket.expenses.vo.PurchaseLineVo;

import java.util.List;

public class ConsumeParam {

	public int type;
	public List<Long> ids;
	public PurchaseLineVo purchaseLine;
	
	public ConsumeParam(List<Long> ids) {
		type=3;
		this.ids = ids;
	}

	public ConsumeParam() {
	}

	public ConsumeParam(PurchaseLineVo vo) {
		type=2;
		purchaseLine = vo;
	}
	

}
