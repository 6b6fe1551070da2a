/*
 * Request carrying a repeated list of int64 pids at tag 1; an empty list encodes no bytes.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdCrmAnaReq extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
	public List<Long> pids;

}
