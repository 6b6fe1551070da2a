/*
 * Message with a required PB_WaType enum, an optional PB_WaTime, and optional INT32 counters and a
 * BOOL flag; tags jump from 3 to 10, and tag numbers alone identify each field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaStatSumSub extends Message {

	/**
	 * The only REQUIRED field here; the rest may be null.
	 */
	@ProtoField(tag = 1, type = Message.Datatype.ENUM, label = Message.Label.REQUIRED)
	public PB_WaType wa_type;

	@ProtoField(tag = 2)
	public PB_WaTime time;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer index;

	@ProtoField(tag = 10, type = Message.Datatype.INT32)
	public Integer early;

	@ProtoField(tag = 11, type = Message.Datatype.INT32)
	public Integer on_time;

	@ProtoField(tag = 12, type = Message.Datatype.INT32)
	public Integer late;

	@ProtoField(tag = 13, type = Message.Datatype.INT32)
	public Integer out;

	@ProtoField(tag = 14, type = Message.Datatype.INT32)
	public Integer no_sign;

	@ProtoField(tag = 15, type = Message.Datatype.BOOL)
	public Boolean on_time_flag;

    /**
     * Continues the 10 to 16 block; a new field needs a tag not already used here to keep existing
     * encoded data readable.
     */
    @ProtoField(tag = 16, type = Message.Datatype.INT32)
    public Integer bound_invalid;
}
