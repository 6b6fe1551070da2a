/*
 * Wire message binding one module number to a list of group IDs and a list of person IDs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_Privilege extends Message {

	/**
	 * The module number is REQUIRED, while both ID lists may be empty.
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
	public Integer module;

	@ProtoField(label = Message.Label.REPEATED, tag = 2, type = Message.Datatype.INT64)
	public List<Long> gids;

	@ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT64)
	public List<Long> pids;
}
