/*
 * Pairs a required INT64 id with a required INT32 version and an optional BOOL valid flag;
 * PB_WaSyncReq and PB_WaSignSyncInfoItem embed it.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WaVersionInfo extends Message {

	@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
	public Long id;

	@ProtoField(tag = 2, type = Message.Datatype.INT32, label = Message.Label.REQUIRED)
	public Integer version;

	@ProtoField(tag = 3, type = Message.Datatype.BOOL)
	public Boolean valid;
}
