package com.garsadex.pocket.expenses.net.result;

import com.garsadex.pocket.expenses.net.response.CountsResponse;

/**
 * 报销单数量同步的返回: the JSON class the sync dispatcher parses into; its handler reads it as CountsResponse.
 */
public class ReimCountResult extends CountsResponse {
}
