package com.garsadex.pocket.crm_order.req;

import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

import java.util.List;

/**
 * The query of the order lists: whose orders, which states, which time range, the sort and the
 * paging cursor.
 */
public class CrmOrderListParam {

    public static final int SORT_BY_CREATED_TIME = 0;
    public static final int SORT_BY_PRICE = 1;

    /** only the user's own orders */
    public boolean mine;
    /** page size */
    public int count;
    /** the last loaded row (paging cursor); null for the first page */
    public CrmOrderLineVo lastItem;
    /** ordered-time range; null for any time */
    public TimeParam timeParam;
    /** order states to show; empty for all */
    public List states;
    /** the sort: SORT_BY_CREATED_TIME or SORT_BY_PRICE */
    public int orderType;
    /** whose orders, when chosen in the filter */
    public LookPerson lookPerson;
    /** rows already shown */
    public List loadedItems;

    @Override
    public String toString() {
        return "CrmOrderListParam{mine=" + mine + ", count=" + count + ", timeParam=" + timeParam
                + ", states=" + states + ", orderType=" + orderType + ", lookPerson=" + lookPerson + "}";
    }
}
