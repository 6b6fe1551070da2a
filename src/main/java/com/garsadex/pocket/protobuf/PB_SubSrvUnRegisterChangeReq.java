/*
 * Has the same fields, tags and labels as PB_SubSrvRegisterChangeReq: a required int64 did and a
 * repeated list of int64 ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SubSrvUnRegisterChangeReq extends Message {
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long did;

	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> ids;
}
