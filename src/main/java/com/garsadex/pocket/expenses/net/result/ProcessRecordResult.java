package com.garsadex.pocket.expenses.net.result;

import com.garsadex.pocket.expenses.net.response.ReimburseSyncResponse;

/**
 * 报销审批记录同步的返回: the JSON class the sync dispatcher parses into; its handler reads it as ReimburseSyncResponse.
 */
public class ProcessRecordResult extends ReimburseSyncResponse {
}
