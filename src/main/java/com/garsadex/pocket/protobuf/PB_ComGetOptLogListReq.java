/*
 * Request for operation-log records belonging to one srv_id. The optional count and skip fields
 * travel with it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ComGetOptLogListReq extends Message 
{
	/**
	 * Marked REQUIRED, so under proto2 rules srv_id must be non-null for the message to be
	 * complete.
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long srv_id;
	
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long count;
	
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer skip;
}
