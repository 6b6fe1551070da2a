/*
 * Message with a required PB_WaType enum, optional INT32 minute and index fields, and a BOOL valid
 * flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaUserAwokeSetting extends Message {

	/**
	 * REQUIRED, unlike the four fields after it, and encoded as an ENUM holding a PB_WaType.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
	public PB_WaType type;

	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer minute_before_late;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer minute_after_late;

	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer index;

    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean valid;
}
