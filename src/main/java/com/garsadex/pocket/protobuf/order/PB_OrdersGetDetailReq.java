package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Sends cached orders so the server can return only newer data.
 */
public final class PB_OrdersGetDetailReq extends Message {

	/**
	 * 本地的合同,已获得最新数据
	 */
	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_Order> local_orders;
}
