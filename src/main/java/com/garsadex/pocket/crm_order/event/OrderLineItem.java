/*
 * Mutable holder that pairs an order line with an integer index through public fields.
 */
package com.garsadex.pocket.crm_order.event;

import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

public class OrderLineItem {
    public int index;
    public CrmOrderLineVo line;

    public OrderLineItem(int idx, CrmOrderLineVo line) {
        this.index = idx;
        this.line = line;
    }
}
