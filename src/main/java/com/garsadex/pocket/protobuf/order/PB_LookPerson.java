/*
 * Wire message selecting people and groups as two independent repeated int64 lists, pids and gids;
 * either list may be empty.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_LookPerson extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
	public List<Long> pids;

	@ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
	public List<Long> gids;

}
