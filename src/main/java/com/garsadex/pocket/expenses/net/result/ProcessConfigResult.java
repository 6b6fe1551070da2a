package com.garsadex.pocket.expenses.net.result;

import com.garsadex.pocket.expenses.net.response.ReimburseDetailResponse;

/**
 * 报销审批步骤配置同步的返回: the JSON class the sync dispatcher parses into; its handler reads it as ReimburseDetailResponse.
 */
public class ProcessConfigResult extends ReimburseDetailResponse {
}
