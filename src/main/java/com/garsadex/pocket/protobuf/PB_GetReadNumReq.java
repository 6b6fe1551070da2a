/*
 * Lists the 64-bit nids to query, sent as repeated tag 1; an empty list sends nothing.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetReadNumReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> nids;

}
