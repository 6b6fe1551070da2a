/*
 * Holds one name string and a repeated PB_Person list, both optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstNamePerson extends Message {

	@ProtoField(tag = 1, type = Datatype.STRING)
	public String name;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> persons;

}
