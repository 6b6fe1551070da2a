/*
 * Wire protobuf request sending a repeated PB_DelOrder list on tag 1, its only field.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_OrderDeleteReq extends Message
{

	@ProtoField(tag = 1, label = Label.REPEATED)
	public List<PB_DelOrder> del_orders;

}
