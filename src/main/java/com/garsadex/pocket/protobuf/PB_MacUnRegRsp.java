/*
 * Wire response whose only field is an optional INT32 result at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;

public final class PB_MacUnRegRsp extends Message {

	@ProtoField(tag = 1, type = INT32)
	public Integer result;
}
