/*
 * Gson mapping of an approval setup: a pid, the reimDefineId, a list of approvers and one cashier,
 * each person given as a PidJson.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReimApproveJson {
	@SerializedName("pid")
	public Long pid;
	@SerializedName("reimDefineId")
	public Long reimDefineId;
	@SerializedName("approve")
	public List<PidJson> approve;
	@SerializedName("cashier")
	public PidJson cashier;
}
