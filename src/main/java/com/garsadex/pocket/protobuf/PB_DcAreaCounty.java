package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

//县
public final class PB_DcAreaCounty extends Message {

	//名称
	@ProtoField(tag = 1, type = STRING)
	public String name;

}
