/*
 * Change notice holding a domain ID, a PB_RstPersonChangePushType and a repeated list of INT64
 * person IDs.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstPersonChangePush extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, type = Datatype.ENUM)
	public PB_RstPersonChangePushType type;
	@ProtoField(tag = 3, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> pids;

}
