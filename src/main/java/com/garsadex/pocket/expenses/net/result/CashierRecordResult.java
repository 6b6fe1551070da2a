package com.garsadex.pocket.expenses.net.result;

import com.garsadex.pocket.expenses.net.response.CashierResponse;

/**
 * 是否出纳查询的返回: the JSON class the sync dispatcher parses into; its handler reads it as CashierResponse.
 */
public class CashierRecordResult extends CashierResponse {
}
