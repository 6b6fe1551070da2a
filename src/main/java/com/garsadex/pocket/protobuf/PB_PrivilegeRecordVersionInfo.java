/*
 * Pairs a record ID with its INT32 version, and both fields are REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PrivilegeRecordVersionInfo extends Message {
	@ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
	public Long id;//id

	/**
	 * Same type as version in PB_PrivilegeRecord.
	 */
	@ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
	public Integer version; // 一条权限登记对应的版本号
}
