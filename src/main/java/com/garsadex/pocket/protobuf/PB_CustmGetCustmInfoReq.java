/*
 * Request listing customer ids to look up; an empty list writes no tag-1 entries at all.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetCustmInfoReq extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> custmids;
}
