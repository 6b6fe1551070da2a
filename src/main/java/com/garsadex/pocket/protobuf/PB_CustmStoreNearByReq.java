/*
 * Wire protobuf request with distance, custmid, page_size and start_custmid fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmStoreNearByReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer distance;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long custmid;

	/**
	 * Tag 3 is unused here; page_size and start_custmid sit at tags 4 and 5, and those numbers
	 * must stay fixed to match encoded data.
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer page_size;

	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long start_custmid;

}
