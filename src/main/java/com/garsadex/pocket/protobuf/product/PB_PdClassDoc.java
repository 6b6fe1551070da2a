/*
 * Document bundling a repeated list of PB_PdClass records at tag 1 with an int32 version at tag 2.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdClassDoc extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_PdClass>	classes;

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer 			version;

}
