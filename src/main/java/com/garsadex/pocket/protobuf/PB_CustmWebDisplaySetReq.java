/*
 * Wire protobuf request with the same did and pid tags as PB_CustmWebDisplayGetReq plus a STRING
 * dis_str at tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmWebDisplaySetReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	@ProtoField(tag = 3, type = Datatype.STRING)
	public String dis_str;
}
