/*
 * Push message that pairs an int64 did with a repeated list of PB_Subscription entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubRpcPush extends Message {
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Subscription> subs;
}
