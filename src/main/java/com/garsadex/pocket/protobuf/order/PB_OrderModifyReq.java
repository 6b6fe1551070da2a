/*
 * Wire protobuf request sending a repeated PB_OrderInfo list on tag 1, its only field.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderModifyReq extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_OrderInfo> orderinfo;

}
