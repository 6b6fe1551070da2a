/*
 * Request carrying a repeated PB_PdInfo list at tag 1 and nothing else.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_PdGetReq extends Message {

	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_PdInfo> infos;

}
