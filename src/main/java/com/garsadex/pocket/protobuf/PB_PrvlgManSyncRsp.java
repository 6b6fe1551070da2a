/*
 * Sync response with an INT32 result and a list of PB_PrvlgItem entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PrvlgManSyncRsp extends Message {
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;

	@ProtoField(label = Message.Label.REPEATED, tag = 2)
	public List<PB_PrvlgItem> items;
}
