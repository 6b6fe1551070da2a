/*
 * Message with an INT64 sf_id, repeated PB_PwShiftDetail entries in details, STRING name and
 * color, and an INT32 version, under tags 1 to 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwShift extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long sf_id;
	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwShiftDetail> details;
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String name;
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String color;
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer version;
}
