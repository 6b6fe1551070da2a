/*
 * Wire protobuf message pairing a STRING name with a repeated list of PB_DcAreaCounty entries at
 * tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_DcAreaCity extends Message {

	@ProtoField(tag = 1, type = Datatype.STRING)
	public String name;

	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_DcAreaCounty> countys;

}
