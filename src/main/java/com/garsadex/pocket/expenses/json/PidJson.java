/*
 * Gson mapping of a single "pid" value, which ReimApproveJson reuses for approvers and cashier.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

public class PidJson {
	// pid 员工pid
	@SerializedName("pid")
	public Long pid;
}
