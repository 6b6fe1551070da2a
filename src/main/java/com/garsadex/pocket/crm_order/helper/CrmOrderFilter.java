/*
 * Checks one order row on the client against the filters of a list query: own orders, chosen
 * people, states and ordered-time range. A row passes only if it meets every filter that is set; a
 * null or empty filter lets everything through.
 */
package com.garsadex.pocket.crm_order.helper;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.req.CrmOrderListParam;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

/**
 * Whether an order row belongs in a list queried with the given parameters.
 */
public class CrmOrderFilter {

    private CrmOrderFilter() {
    }

    public static boolean match(CrmOrderLineVo line, CrmOrderListParam param) {
        // A null row, order or param never matches.
        if (line == null || line.order == null || param == null) {
            return false;
        }
        CrmOrder order = line.order;
        // "mine" compares the owner with the current user's server id.
        if (param.mine && order.ownerPid != ApplicationUtils.getServerId()) {
            return false;
        }
        // A person filter with a null or empty id list does not restrict anything.
        if (param.lookPerson != null && param.lookPerson.personIds != null && !param.lookPerson.personIds.isEmpty()
                && !param.lookPerson.personIds.contains(order.ownerPid)) {
            return false;
        }
        if (param.states != null && !param.states.isEmpty() && !param.states.contains(order.status)) {
            return false;
        }
        if (param.timeParam != null) {
            // Both time bounds are inclusive: with beginTime 1000 and endTime 2000, orders at 1000
            // and at 2000 both match.
            if (param.timeParam.beginTime != null && order.orderedTime < param.timeParam.beginTime) {
                return false;
            }
            if (param.timeParam.endTime != null && order.orderedTime > param.timeParam.endTime) {
                return false;
            }
        }
        return true;
    }
}
