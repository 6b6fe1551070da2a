/*
 * Paged request keyed by an int64 custmid at tag 1, with count at tag 2 and skip at tag 3.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdCusGetListReq extends Message {

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer	count;

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long		custmid;

	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer	skip;


}
