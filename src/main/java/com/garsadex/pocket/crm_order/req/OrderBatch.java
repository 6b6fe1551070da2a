/*
 * Holds one batch of protobuf orders together with a nullable Long last-order id; both are stored
 * as given.
 */
package com.garsadex.pocket.crm_order.req;

import com.garsadex.pocket.protobuf.order.PB_Order;

import java.util.List;

/**
 * 拉单,分批返回的结果
 *
 */
public class OrderBatch {
    public List<PB_Order> orders;
    public Long lastOrderId;

    public OrderBatch(List<PB_Order> orders, Long lastOrderId) {
        this.orders = orders;
        this.lastOrderId = lastOrderId;
    }
}
