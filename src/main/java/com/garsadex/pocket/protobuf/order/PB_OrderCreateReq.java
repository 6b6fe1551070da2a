/*
 * Wire request carrying a repeated list of PB_Order, so one message can hold several orders at
 * once.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCreateReq extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_Order> orders;
}
