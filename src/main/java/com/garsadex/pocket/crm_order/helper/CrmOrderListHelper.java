package com.garsadex.pocket.crm_order.helper;

import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.req.CrmOrderListParam;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

import java.util.List;

/**
 * Places a new or changed order in a loaded list, in the list's sort (newest first, or largest
 * price first; equal keys put the larger server id first).
 */
public class CrmOrderListHelper {

    private CrmOrderListHelper() {
    }

    /** -1 when a comes before b in the list. */
    static int compare(CrmOrderLineVo a, CrmOrderLineVo b, CrmOrderListParam param) {
        CrmOrder x = a == null ? null : a.order;
        CrmOrder y = b == null ? null : b.order;
        long kx = x == null ? 0 : (param != null && param.orderType == CrmOrderListParam.SORT_BY_PRICE ? x.price : x.createdTime);
        long ky = y == null ? 0 : (param != null && param.orderType == CrmOrderListParam.SORT_BY_PRICE ? y.price : y.createdTime);
        if (kx != ky) {
            return kx > ky ? -1 : 1;
        }
        long sx = x == null ? 0 : x.serverId;
        long sy = y == null ? 0 : y.serverId;
        return sx > sy ? -1 : (sx == sy ? 0 : 1);
    }

    /**
     * A row can go in when the list is empty or it sorts before the last loaded row; otherwise it
     * belongs to a page not loaded yet.
     */
    public static boolean canInsert(CrmOrderLineVo line, List<CrmOrderLineVo> list, CrmOrderListParam param) {
        if (line == null || line.order == null) {
            return false;
        }
        if (list == null || list.isEmpty()) {
            return true;
        }
        return compare(line, list.get(list.size() - 1), param) <= 0;
    }

    /** Inserts the row at its sorted place. */
    public static void insert(CrmOrderLineVo line, List<CrmOrderLineVo> list, CrmOrderListParam param) {
        if (line == null || list == null) {
            return;
        }
        int i = 0;
        while (i < list.size() && compare(list.get(i), line, param) <= 0) {
            i++;
        }
        list.add(i, line);
    }
}
