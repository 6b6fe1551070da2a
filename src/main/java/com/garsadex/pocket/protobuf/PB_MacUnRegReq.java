/*
 * Wire request carrying two optional INT64 values, did and pid, under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

public final class PB_MacUnRegReq extends Message {

	@ProtoField(tag = 1, type = INT64)
	public Long did;

	@ProtoField(tag = 2, type = INT64)
	public Long pid;
}
