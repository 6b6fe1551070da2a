/*
 * Wire protobuf request whose only field is an int32 version on tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OrderCustomPayWayGetReq extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer version;

}
