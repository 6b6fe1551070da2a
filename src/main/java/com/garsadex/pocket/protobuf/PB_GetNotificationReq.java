/*
 * Names one notification by its required nid; ver is optional and may be left null to omit it from
 * the encoding.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetNotificationReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
	public Long nid; // workplus notification id

	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer ver; // -1=sender, 0~N=receiver

}
