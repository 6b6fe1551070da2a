/*
 * Wire message with a domain ID, a PB_PersonGroupInfo list and one PB_PersonGroupInfoContral, each
 * optional and tagged 1 to 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonGroupInfoReq extends Message {

	/** 域 ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_PersonGroupInfo> pgis;
	@ProtoField(tag = 3)
	public PB_PersonGroupInfoContral pgic;

}
