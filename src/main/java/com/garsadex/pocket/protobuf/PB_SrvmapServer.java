/*
 * Wire message for one server entry, with a required unsigned id and optional unsigned attributes
 * held in boxed Java types.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_SrvmapServer extends Message {

	@ProtoField(label = Label.REQUIRED, type = Datatype.UINT64, tag = 1)
	public Long srvid;

	/**
	 * UINT32 is held in a signed Integer, so 4294967295 on the wire reads here as -1.
	 */
	@ProtoField(type = Datatype.UINT32, tag = 2)
	public Integer ip;

	@ProtoField(type = Datatype.UINT32, tag = 3)
	public Integer type;

	@ProtoField(type = Datatype.UINT32, tag = 4)
	public Integer enable;

	@ProtoField(type = Datatype.UINT32, tag = 5)
	public Integer is_private_cloud;
}
