/*
 * A Wire request with a required app id, an optional PB_ACAppChangeVisibleType operation, and two
 * repeated lists of 64-bit ids, visible_pids and visible_gids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppChangeVisibleReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long appid;

	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_ACAppChangeVisibleType type;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> visible_pids;

	@ProtoField(tag = 4, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> visible_gids;
}
