/*
 * Wire protobuf request carrying a company did and a user pid, both optional int64 fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_UnRegDeviceInfoReq extends Message {
	
	/**
	 * 公司did
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;
	
	/**
	 * 用户pid
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;
}
