/*
 * Wire protobuf request pairing an INT32 distance with an INT64 custmid; both are boxed, so null
 * means unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreNearByCountReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer distance;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long custmid;

}
