/*
 * A Wire request carrying a repeated list of 64-bit app ids under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ACAppDeleteReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> appids;
}
