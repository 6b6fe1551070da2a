/*
 * Request to sync step type definitions, sending the version number the caller already holds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScSyncStepTypeReq extends Message {
	/**
	 * 步猚分类版本号
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long version;
}
