/*
 * Wire push message carrying one optional int64 value under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_WRAggagretionPush extends Message {
	
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long aggagretion_info;
}
