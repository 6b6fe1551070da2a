/*
 * Wire request holding only a repeated int64 list; an empty list writes no tag-1 entries at all.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustNoOrderGetReq extends Message {

	//客户id
	@ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
	public List<Long> cids;
}
