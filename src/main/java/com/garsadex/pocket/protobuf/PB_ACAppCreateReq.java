/*
 * A Wire request wrapping one required PB_ACApp message under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ACAppCreateReq extends Message {

	@ProtoField(tag = 1, label = Label.REQUIRED)
	public PB_ACApp app;
}
