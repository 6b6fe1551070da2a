/*
 * Response with a list of ReimApproveJson rows under the key "reimBurseList"; the list is null if
 * the key is missing.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.expenses.json.ReimApproveJson;

import java.util.List;

/**
 * 报销审批单简洁列表
 *
 */
public class ReimburseListResponse extends BaseResponse2 {

		@SerializedName("reimBurseList")
		public List<ReimApproveJson> reimBurseList;
}
