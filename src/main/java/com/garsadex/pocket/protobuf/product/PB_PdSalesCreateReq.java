/*
 * Wire request wrapping a single PB_Order from the order package under tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.garsadex.pocket.protobuf.order.PB_Order;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSalesCreateReq extends Message {

    @ProtoField(tag = 1)
    public PB_Order order;
}
