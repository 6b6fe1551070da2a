/*
 * Wire protobuf request sending a repeated PB_OrderCustomPayWay list on tag 1, its only field.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderCustomPayWaySetReq extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_OrderCustomPayWay> pay_ways;

}
