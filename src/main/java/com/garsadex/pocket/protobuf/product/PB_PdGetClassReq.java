/*
 * Class query carrying an int32 version at tag 1 and an int64 fid at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetClassReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer version;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long fid;

}
