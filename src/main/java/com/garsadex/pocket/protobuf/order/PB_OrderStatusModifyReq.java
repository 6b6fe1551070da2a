package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Batch status change; each order carries its own target status.
 */
public final class PB_OrderStatusModifyReq extends Message {

	/**
	 * 要修改状态的合同
	 */
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Order> order;
}
