/*
 * Query on one group holding a required group ID, an optional domain ID and PB_PersonContral, and
 * a start value with a count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstRecursionGroupReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	/**
	 * This is REQUIRED, so gid must be set, while did stays optional.
	 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REQUIRED)
	public Long gid;
	@ProtoField(tag = 3)
	public PB_PersonContral pc;
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long start;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer count;

}
