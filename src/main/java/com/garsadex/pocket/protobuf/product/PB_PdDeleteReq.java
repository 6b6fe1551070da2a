/*
 * Delete request listing the int64 pdids to act on, as a repeated field at tag 1.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdDeleteReq extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
	public List<Long> pdids;

}
