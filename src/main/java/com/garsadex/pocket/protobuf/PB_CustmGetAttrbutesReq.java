/*
 * Request carrying an INT64 verison and an INT32 new_version; both are optional and read as null
 * when absent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmGetAttrbutesReq extends Message {

	/**
	 * 版本信息
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT64)
	public Long verison;

	/**
	 * 0代表老版，1 代表新版本
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer new_version;
}
