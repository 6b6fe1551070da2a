/*
 * Message tying INT64 b_id, r_b_id and begin_date to a repeated list of PB_PwPerson entries in
 * persons.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PwList extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long b_id;
	@ProtoField(tag = 2, type = Datatype.INT64)
    public Long r_b_id;
	@ProtoField(tag = 3, type = Datatype.INT64)
    public Long begin_date;
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_PwPerson> persons;
}
