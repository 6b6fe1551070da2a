/*
 * Request carrying only an int32 version at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetPropReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer version;

}
