/*
 * Message pairing one INT64 pid with a repeated list of PB_PwCell entries in cells.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwPerson extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long pid;
	@ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_PwCell> cells;
}
